// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit;

import java.util.Date;

/** A list of bans of one {@link Type}. */
public interface BanList<T> {
    enum Type {
        /** Banned player names. */
        @Deprecated NAME,
        /** Banned IP addresses. */
        IP,
        /** Banned player profiles. */
        PROFILE
    }

    BanEntry<T> getBanEntry(String target);
    @Deprecated BanEntry<T> addBan(String target, String reason, Date expires, String source);
    boolean isBanned(String target);
    void pardon(String target);
}
