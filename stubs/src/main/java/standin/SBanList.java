// Stand-in server (not the real Paper server): part of the stand-in that loads plugins and runs a console.
package standin;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.BanEntry;
import org.bukkit.BanList;

/** Bans by target (names compared in any case); an expired ban no longer counts. */
final class SBanList implements BanList<Object> {
    private final Map<String, Entry> bans = new LinkedHashMap<>();

    private record Entry(String getTarget, String getReason, Date getCreated, Date getExpiration, String getSource)
            implements BanEntry<Object> { }

    @Override public synchronized BanEntry<Object> getBanEntry(String target) {
        Entry e = bans.get(target.toLowerCase(Locale.ROOT));
        if (e != null && e.getExpiration() != null && !e.getExpiration().after(new Date())) {
            bans.remove(target.toLowerCase(Locale.ROOT));
            return null;
        }
        return e;
    }

    @Override public synchronized BanEntry<Object> addBan(String target, String reason, Date expires, String source) {
        Entry e = new Entry(target, reason == null ? "Banned by an operator." : reason, new Date(), expires,
                source == null ? "Server" : source);
        bans.put(target.toLowerCase(Locale.ROOT), e);
        return e;
    }

    @Override public boolean isBanned(String target) { return getBanEntry(target) != null; }
    @Override public synchronized void pardon(String target) { bans.remove(target.toLowerCase(Locale.ROOT)); }
}
