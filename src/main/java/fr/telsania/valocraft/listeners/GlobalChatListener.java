package fr.telsania.valocraft.listeners;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.agents.Agent;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.Team;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Formate le chat global : joueur en jeu → affiche [TEAM] [Agent] joueur.
 * Les messages commençant par le préfixe de chat équipe
 * sont laissés sans modification.
 */
public class GlobalChatListener implements Listener {

    private final ValoCraft plugin;

    public GlobalChatListener(ValoCraft plugin) {
        this.plugin = plugin;
        // Registers itself, so it must not be registered again elsewhere, or the handler runs
        // twice for each message.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * LOW priority sets the format early, so listeners at higher priority can still override it or
     * cancel the message. Cancelled messages are skipped.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        GameManager gm = plugin.getGameManager();
        if (gm == null || !gm.isInGame(player)) return;

        // Laisser passer les messages commençant par le préfixe du chat équipe
        String prefix = plugin.getVCConfig() != null
                ? plugin.getVCConfig().getTeamChatPrefix() : "#";
        // Team chat messages keep whatever format another listener gives them. "#" is the prefix
        // when no config is loaded.
        if (event.getMessage().startsWith(prefix)) return;

        Team team  = gm.getPlayerTeam(player);
        Agent agent =
                plugin.getAgentManager().getSelectedAgent(player);

        // Each tag is empty when the team or agent is null, so the line falls back to name and
        // message only.
        String teamTag  = team != null
                ? team.getColor() + "[" + team.getDisplayName() + "§r] " : "";
        String agentTag = agent != null
                ? "§8[§7" + agent.getName() + "§8] " : "";

        // Format : [TEAM] [Agent] joueur » message
        // %2$s = contenu du message
        event.setFormat(teamTag + agentTag + "§f" + player.getName() + " §8» §7%2$s");
    }
}
