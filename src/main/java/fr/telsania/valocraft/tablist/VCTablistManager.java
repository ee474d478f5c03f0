/*
 * Refreshes every online player's tab list from a repeating scheduler task. The header carries
 * both team scores and is built once per refresh. The footer is built for each player from their
 * team, selected agent and credits. When a stats manager exists and holds a record for that
 * player, the footer also shows their kill, assist and death counts. start() and stop() control
 * the task.
 */
package fr.telsania.valocraft.tablist;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.agents.Agent;
import fr.telsania.valocraft.agents.AgentManager;
import fr.telsania.valocraft.economy.EconomyManager;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.Team;
import fr.telsania.valocraft.stats.PlayerStats;
import fr.telsania.valocraft.stats.StatsManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class VCTablistManager {

    private final ValoCraft plugin;
    private final GameManager gameManager;
    private final AgentManager agentManager;
    private final EconomyManager economy;
    private final StatsManager stats;

    private BukkitTask task;

    public VCTablistManager(ValoCraft plugin, GameManager gm, AgentManager am,
                             EconomyManager em, StatsManager sm) {
        this.plugin       = plugin;
        this.gameManager  = gm;
        this.agentManager = am;
        this.economy      = em;
        this.stats        = sm;
    }

    public void start() {
        // 40 ticks is two seconds at the standard 20 ticks per second, and the first refresh also
        // waits that long.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::updateAll, 40L, 40L);
    }

    public void stop() {
        // The null check lets stop() be called before start() without error.
        if (task != null) task.cancel();
    }

    private void updateAll() {
        int atk = gameManager.getScore(Team.ATTACKER);
        int def = gameManager.getScore(Team.DEFENDER);

        String header = "\n§c§lATTACKERS §f" + atk + "  §8--  §f" + def + " §9§lDEFENDERS\n";

        for (Player p : Bukkit.getOnlinePlayers()) {
            Team team   = gameManager.getPlayerTeam(p);
            Agent agent = agentManager.getSelectedAgent(p);
            // When stats is null, or the player has no record, the K/A/D part is left out of the
            // footer.
            PlayerStats pStats = stats != null ? stats.getStats(p) : null;

            // Players without a team or an agent show "--" in place of a name.
            String footer = "\n§7Team : " + (team != null ? team.getColor() + team.getDisplayName() : "§7--") +
                    "  §7Agent : §b" + (agent != null ? agent.getName() : "--") +
                    "  §7Credits : §e" + economy.getCredits(p) +
                    (pStats != null ? "  §cK:" + pStats.getKills() + " §9A:" + pStats.getAssists() + " §8D:" + pStats.getDeaths() : "") +
                    "\n";

            p.setPlayerListHeaderFooter(header, footer);
        }
    }
}
