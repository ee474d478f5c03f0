package fr.telsania.valocraft.map;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.arena.Arena;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.GameState;
import fr.telsania.valocraft.game.Team;

import java.util.Objects;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Raises the barriers of the map being played during the buy phase and takes them down once the
 * round starts or the match ends. Also holds attackers back at active ONE_WAY barriers.
 */
public class BarrierListener implements Listener {

    private final MapSystem   mapSystem;
    private final GameManager gameManager;

    /** Map dont les barrières sont levées, ou null. */
    private String raisedMapId;

    public BarrierListener(MapSystem mapSystem, GameManager gameManager, ValoCraft plugin) {
        this.mapSystem   = mapSystem;
        this.gameManager = gameManager;
        // No event tells of phase changes (RoundManager only sets the state), so the state is
        // read again every tick.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::checkPhase, 1L, 1L);
    }

    private void checkPhase() {
        // The arena name is the map id for a match started with /map play. Another arena with no
        // map of that name has no barriers.
        Arena arena = gameManager.getActiveArena();
        String mapId = gameManager.getState() == GameState.BUY_PHASE && arena != null ? arena.getName() : null;
        if (Objects.equals(mapId, raisedMapId)) return;

        // The map id is kept while raised, because endGame clears the active arena.
        if (raisedMapId != null) mapSystem.deactivateAllBarriers(raisedMapId);
        if (mapId != null) mapSystem.activateAllBarriers(mapId);
        raisedMapId = mapId;
    }

    /** Un attaquant ne peut pas entrer dans une barrière ONE_WAY active ; un défenseur la traverse. */
    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        if (raisedMapId == null || event.getTo() == null) return;
        if (gameManager.getPlayerTeam(event.getPlayer()) != Team.ATTACKER) return;
        MapData data = mapSystem.getMap(raisedMapId);
        if (data == null) return;
        for (MapBarrier b : data.getBarriers()) {
            if (b.getType() == MapBarrier.BarrierType.ONE_WAY_BARRIER && b.isActive()
                    && b.contains(event.getTo()) && !b.contains(event.getFrom())) {
                event.setCancelled(true);
                return;
            }
        }
    }
}
