package fr.telsania.valocraft.map;

import fr.telsania.valocraft.arena.Arena;
import fr.telsania.valocraft.game.GameManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * In the map being played, a player standing in a SAFE_ZONE takes no damage.
 */
public class MapProtectionListener implements Listener {

    private final MapSystem   mapSystem;
    private final GameManager gameManager;

    public MapProtectionListener(MapSystem mapSystem, GameManager gameManager) {
        this.mapSystem   = mapSystem;
        this.gameManager = gameManager;
    }

    /**
     * LOWEST priority: the damage is cancelled before the damage listeners, which ignore cancelled
     * events, so no hit feedback or stats are given either.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // The arena name is the map id for a match started with /map play.
        Arena arena = gameManager.getActiveArena();
        if (arena == null) return;
        if (mapSystem.isInSafeZone(arena.getName(), player.getLocation())) {
            event.setCancelled(true);
        }
    }
}
