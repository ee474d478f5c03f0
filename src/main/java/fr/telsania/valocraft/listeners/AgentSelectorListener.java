package fr.telsania.valocraft.listeners;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.agents.AgentManager;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.GameState;
import fr.telsania.valocraft.gui.AgentSelectorGUI;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Clics dans le menu de sélection d'agent : équipe l'agent et, si la partie
 * attendait les agents et que tout le monde est prêt, lance la partie.
 */
public class AgentSelectorListener implements Listener {

    private final ValoCraft plugin;
    private final AgentManager agentManager;
    private final AgentSelectorGUI gui;

    public AgentSelectorListener(ValoCraft plugin, AgentManager agentManager, AgentSelectorGUI gui) {
        this.plugin = plugin;
        this.agentManager = agentManager;
        this.gui = gui;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player))
            return;
        if (!e.getView().getTitle().equals(AgentSelectorGUI.TITLE))
            return;
        // Cancelled before any other check, so agent icons can never be taken out of the menu.
        e.setCancelled(true);

        String agentId = gui.readAgentId(e.getCurrentItem());
        // A null id means the clicked item carries no agent, and the click is ignored.
        if (agentId == null)
            return;

        // L'agent ne s'équipe que pendant WAITING
        GameManager gm = plugin.getGameManager();
        // Without a game manager, selection is allowed. With one, it is allowed only in WAITING.
        if (gm != null && gm.getState() != GameState.WAITING) {
            player.sendMessage("§c❌ The agent selector is only available during the selection phase!");
            return;
        }

        // A failed selection leaves the menu open.
        if (!agentManager.selectFromCatalog(player, agentId))
            return;
        player.closeInventory();

        // Si tout le monde a pris son agent pendant l'attente, on lance la partie
        if (gm != null && gm.getState() == GameState.WAITING && gm.allPlayersHaveAgents()) {
            // The state is checked again after selecting. The last player to pick starts the game
            // for all players in the active arena.
            gm.startGame(gm.getActiveArena(), gm.getAllPlayers());
        }
    }
}
