/*
 * Connects player disconnects to PartyManager.cleanup and then logs it. A leader who quits
 * disbands their party, a member who quits leaves it, and any invite waiting for them is dropped.
 */
package fr.telsania.valocraft.social.party;

import fr.telsania.valocraft.ValoCraft;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PartyListener implements Listener {

    private final ValoCraft plugin;
    private final PartyManager partyManager;

    public PartyListener(ValoCraft plugin, PartyManager partyManager) {
        this.plugin = plugin;
        this.partyManager = partyManager;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        partyManager.cleanup(player);
        plugin.getLogger().info("Party data cleaned up for " + player.getName());
    }
}
