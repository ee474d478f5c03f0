package fr.telsania.valocraft.listeners;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.agents.Agent;
import fr.telsania.valocraft.agents.reyna.ReynaAgent;
import fr.telsania.valocraft.game.GameManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Handles death and disconnect only for players in a game; events for other players keep their
 * default handling.
 */
public class GameListener implements Listener {

    private final ValoCraft plugin;
    private final GameManager gm;

    public GameListener(ValoCraft plugin, GameManager gameManager) { 
        this.plugin = plugin; 
        this.gm = gameManager; 
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onDeath(PlayerDeathEvent e) {
        Player p = e.getEntity();
        // Players outside the game keep the vanilla death message and are never marked dead.
        if (!gm.isInGame(p)) return;

        // ─ Supprimer le message de mort vanilla ─
        e.setDeathMessage(null);

        // ─ Système de kills ─
        Player killer = p.getKiller();
        // Kill credit only goes to a killer who is also in the game. A null killer, such as a fall
        // or void death, records the death alone.
        if (killer != null && gm.isInGame(killer)) {
            gm.incrementKill(killer);

            // Nom de l'arme (depuis l'item en main, sinon "Knife")
            String weaponName = killer.getInventory().getItemInMainHand().hasItemMeta()
                    ? ChatColor.stripColor(killer.getInventory().getItemInMainHand().getItemMeta().getDisplayName())
                    : "Knife";

            // Kill feed
            if (plugin.getKillFeedManager() != null) {
                plugin.getKillFeedManager().recordKill(killer, p, weaponName);
            }

            // Statistiques
            if (plugin.getStatsManager() != null) {
                plugin.getStatsManager().recordKill(killer, p);
            }

            // Compétences passives du killer (Reyna)
            Agent killerAgent =
                    plugin.getAgentManager().getSelectedAgent(killer);
            // Only a Reyna killer receives the kill callback; other agents get nothing here.
            if (killerAgent instanceof ReynaAgent reyna) {
                reyna.onPlayerKill(killer, p);
            }
        }

        // ─ Eliminer le joueur de la partie ─ (après le kill, pour que les stats du round et le MVP le comptent)
        gm.markDead(p);
    }

    // ────────────────────────── Déconnexion ──────────────────────────────────

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        if (!gm.isInGame(p)) return;

        // During a match (buy phase, round...) the quit is passed to GameManager by UUID, so the
        // player keeps a team for ReconnectManager. During agent selection the player is simply
        // removed.
        if (gm.getState().isActive()) {
            // En match → traitement par GameManager
            gm.handlePlayerQuitDuringRound(p.getUniqueId());
        } else {
            // Hors match → simple suppression
            gm.removePlayer(p);
        }
    }
}
