/*
 * Handles clicks in the weapon shop view: each click there is cancelled. The clicked item's first
 * priced lore line then sets the cost, and its display name picks the weapon. Credits are checked
 * and removed through the economy manager before the weapon manager gives the weapon.
 */
package fr.telsania.valocraft.listeners;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.economy.EconomyManager;
import fr.telsania.valocraft.gui.WeaponShopGUI;
import fr.telsania.valocraft.weapons.Weapon;
import fr.telsania.valocraft.weapons.WeaponManager;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.meta.ItemMeta;

public class WeaponShopListener implements Listener {

    private final ValoCraft plugin;
    private final WeaponManager wm;
    private final EconomyManager em;
    private final WeaponShopGUI gui;

    public WeaponShopListener(ValoCraft plugin, WeaponManager weaponManager,
                              EconomyManager economyManager, WeaponShopGUI gui) {
        this.plugin = plugin;
        this.wm = weaponManager;
        this.em = economyManager;
        this.gui = gui;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player))
            return;
        if (!e.getView().getTitle().equals("§6§lWeapon Shop"))
            return;
        // Cancelled before the item checks so no click in this view moves items; InventoryListener
        // also cancels clicks under this same title.
        e.setCancelled(true);

        if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta())
            return;
        ItemMeta m = e.getCurrentItem().getItemMeta();

        List<String> lore = m.getLore();
        if (lore == null)
            return;
        for (String line : lore) {
            String clean = ChatColor.stripColor(line);
            // Only the first line starting with "Price : " is used; the return at the end of the
            // loop body stops there, whether or not the purchase went through.
            if (!clean.startsWith("Price : "))
                continue;

            try {
                // "Price : 800 credits" parses to 800; a remainder that is not a whole number
                // throws, and the click then does nothing.
                int price = Integer.parseInt(clean.replace("Price : ", "").replace(" credits", "").trim());
                if (em.getCredits(player) >= price) {
                    // On utilise le DisplayName (ex: "Shorty") plutôt que l'ID interne
                    String rawName = ChatColor.stripColor(e.getCurrentItem().getItemMeta().getDisplayName()).trim().toLowerCase();
                    // The key is the stripped, trimmed, lower-cased display name, so "Shorty" is
                    // looked up as "shorty"; credits are removed only after the weapon is found.
                    Weapon weapon = wm.getWeapon(rawName);
                    if (weapon != null) {
                        // Charged only once the weapon is found, so an unknown name costs nothing.
                        em.removeCredits(player, price);
                        wm.giveWeapon(player, weapon);
                    } else {
                        player.sendMessage("§cWeapon not found : " + rawName);
                    }
                } else {
                    player.sendMessage("§cNot enough credits !");
                }
            } catch (NumberFormatException ignored) {
            }
            return;
        }
    }
}
