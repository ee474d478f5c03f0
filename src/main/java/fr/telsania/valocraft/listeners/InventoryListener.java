/*
 * Cancels every click a player makes while an inventory view titled as the agent selection or the
 * weapon shop is open, so items there cannot be moved; the titles must match exactly, colour codes
 * included.
 */
package fr.telsania.valocraft.listeners;

import fr.telsania.valocraft.ValoCraft;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class InventoryListener implements Listener {

    private final ValoCraft plugin;

    public InventoryListener(ValoCraft plugin) { this.plugin = plugin; }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        String title = e.getView().getTitle();
        if (title.equals("§c§lChoix de l'Agent") || title.equals("§6§lWeapon Shop")) {
            e.setCancelled(true);
        }
    }
}
