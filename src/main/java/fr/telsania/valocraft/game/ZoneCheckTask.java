package fr.telsania.valocraft.game;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.spike.SpikeManager;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Verifie les zones de spike pour tous les joueurs a chaque execution.
 * S'arrete automatiquement quand l'etat du jeu quitte ROUND.
 */
public class ZoneCheckTask extends BukkitRunnable {

    private final ValoCraft plugin;
    private final GameManager gameManager;

    public ZoneCheckTask(ValoCraft plugin, GameManager gameManager) {
        this.plugin      = plugin;
        this.gameManager = gameManager;
    }

    @Override
    public void run() {
        // The task stops itself here, so the one started for each round does not run on into the
        // next.
        if (gameManager.getState() != GameState.ROUND) {
            cancel();
            return;
        }
        SpikeManager spike = plugin.getSpikeManager();
        // Without a spike manager the task keeps running but does nothing until the state changes.
        if (spike == null) return;
        spike.checkZones(gameManager.getAllPlayers());
    }
}
