// Stand-in server (not the real Paper server): part of the stand-in that loads plugins and runs a console.
package standin;

import java.util.UUID;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** A player known by name and UUID who may or may not be online. */
final class SOfflinePlayer implements OfflinePlayer {
    private final StandinServer server;
    private final UUID id;
    private final String name;

    SOfflinePlayer(StandinServer server, UUID id, String name) {
        this.server = server;
        this.id = id;
        this.name = name;
    }

    @Override public boolean isOnline() { return getPlayer() != null; }
    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public Player getPlayer() { return server.getPlayer(id); }
    @Override public boolean isOp() { return false; }
    @Override public void setOp(boolean value) { }
    @Override public boolean equals(Object o) { return o instanceof OfflinePlayer p && id.equals(p.getUniqueId()); }
    @Override public int hashCode() { return id.hashCode(); }
    @Override public String toString() { return "SOfflinePlayer{name=" + name + "}"; }
}
