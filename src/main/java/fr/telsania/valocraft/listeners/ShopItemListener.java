package fr.telsania.valocraft.listeners;

import fr.telsania.valocraft.ValoCraft;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Clic droit avec le coffre "SHOP" (slot 4, donné par RoundManager à chaque buy phase)
 * → ouvre le shop unifié.
 */
public class ShopItemListener implements Listener {

    private final ValoCraft plugin;

    public ShopItemListener(ValoCraft plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onUse(PlayerInteractEvent e) {
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        ItemStack item = e.getItem();
        if (item == null || item.getType() != Material.CHEST || !item.hasItemMeta()) return;
        if (!ChatColor.stripColor(item.getItemMeta().getDisplayName()).contains("SHOP")) return;

        // Le coffre ne doit pas être posé
        e.setCancelled(true);
        Player player = e.getPlayer();
        // open() refuse déjà hors buy phase pour un joueur en partie
        plugin.getUnifiedShopGUI().open(player);
    }
}
