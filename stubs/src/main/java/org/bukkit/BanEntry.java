// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit;

import java.util.Date;

public interface BanEntry<T> {
    String getTarget();
    Date getCreated();
    String getSource();
    Date getExpiration();
    String getReason();
}
