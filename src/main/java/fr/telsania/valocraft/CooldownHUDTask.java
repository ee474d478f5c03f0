package fr.telsania.valocraft;

import fr.telsania.valocraft.agents.Agent;
import fr.telsania.valocraft.agents.AgentManager;
import fr.telsania.valocraft.game.GameManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Barre de cooldowns (boss bar) : rafraîchit chaque seconde le HUD de l'agent de chaque joueur en
 * partie, pour que les compteurs descendent et que la barre disparaisse une fois tout rechargé.
 */
public class CooldownHUDTask {

    private final ValoCraft    plugin;
    private final AgentManager agentManager;
    private final GameManager  gameManager;
    private BukkitTask task;

    public CooldownHUDTask(ValoCraft plugin, AgentManager am, GameManager gm) {
        this.plugin       = plugin;
        this.agentManager = am;
        this.gameManager  = gm;
    }

    /** Démarre la mise à jour périodique (toutes les 20 ticks = 1 s). */
    public void start() {
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::updateAll, 20L, 20L);
    }

    public void stop() {
        if (task != null) task.cancel();
        task = null;
    }

    private void updateAll() {
        for (Player p : gameManager.getAllPlayers()) {
            Agent agent = agentManager.getSelectedAgent(p);
            if (agent != null) agent.updateHUD(p);
        }
    }
}
