/*
 * Routes chat lines that start with the configured team prefix to the sender's team instead of the
 * whole server. Only players the game manager reports as in a game are examined. A match cancels
 * the public message, strips the prefix and passes the rest to sendTeamMessage. That method sends
 * a team-tagged line to each player on the sender's team and a SPY-tagged copy to each spectator.
 */
package fr.telsania.valocraft.chat;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.Team;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Chat d'equipe : messages commencant par le prefixe configure.
 * Visible par les coequipiers + les spectateurs (SPY)
 */
public class TeamChatListener implements Listener {

    private final ValoCraft   plugin;
    private final GameManager gameManager;

    public TeamChatListener(ValoCraft plugin, GameManager gm) {
        this.plugin      = plugin;
        this.gameManager = gm;
        // Registers itself, so building the object is enough to start listening.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * LOWEST runs before higher-priority handlers, so they see the message already cancelled; with
     * ignoreCancelled false it still runs when another handler cancelled the event.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        if (!gameManager.isInGame(player)) return;

        String msg    = event.getMessage();
        String prefix = plugin.getVCConfig().getTeamChatPrefix();

        if (!msg.startsWith(prefix)) return;

        event.setCancelled(true); // Annule le chat global
        // With prefix "!", "! push B" becomes "push B"; a message that is only the prefix stays
        // cancelled and sends nothing.
        String content = msg.substring(prefix.length()).trim();
        if (content.isEmpty()) return;

        sendTeamMessage(player, content);
    }

    public void sendTeamMessage(Player player, String content) {
        Team team = gameManager.getPlayerTeam(player);
        if (team == null || team == Team.SPECTATOR) {
            player.sendMessage("§cYou are not in any team.");
            return;
        }

        String formatted = "§8[" + team.getColor() + "§l" + team.getDisplayName()
                + "§8] §f" + player.getName() + " §8» §7" + content;

        // Coequipiers
        for (Player p : gameManager.getTeamPlayers(team)) {
            p.sendMessage(formatted);
        }

        // Spectateurs en SPY (voit tous les messages d'equipe)
        for (Player spec : gameManager.getTeamPlayers(Team.SPECTATOR)) {
            spec.sendMessage("§8[SPY " + team.getColor() + team.getDisplayName()
                    + "§8] §8" + player.getName() + ": §7" + content);
        }
    }
}
