/*
 * Opens a 54-slot weapon-only shop filled from slot 0 in the order getAllWeapons returns. Each
 * weapon except the one with id "knife" gets a golden sword icon, named in green or red by whether
 * the player's credits reach its price.
 */
package fr.telsania.valocraft.gui;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.economy.EconomyManager;
import fr.telsania.valocraft.protection.AbilityProtection;
import fr.telsania.valocraft.weapons.Weapon;
import fr.telsania.valocraft.weapons.WeaponManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** GUI d'achat d'armes */
public class WeaponShopGUI {

  private final ValoCraft plugin;
  private final WeaponManager weaponManager;
  private final EconomyManager economy;

  public WeaponShopGUI(ValoCraft plugin, WeaponManager wm, EconomyManager em) {
    this.plugin        = plugin;
    this.weaponManager = wm;
    this.economy       = em;
  }

  public void open(Player player) {
    AbilityProtection prot = plugin.getAbilityProtection();
    // When an AbilityProtection exists and refuses the player, the method returns before creating
    // the inventory.
    if (prot != null && !prot.canOpenShop(player)) return;

    Inventory inv = Bukkit.createInventory(null, 54, "§6§lWeapon Shop");

    int slot = 0;
    for (Weapon w : weaponManager.getAllWeapons()) {
      // The knife is skipped before a slot is used, so it leaves no gap.
      if (w.getId().equals("knife")) continue;
      // The comparison is >=, so credits exactly equal to the price count as affordable.
      boolean canAfford = economy.getCredits(player) >= w.getPrice();

      ItemStack item = new ItemStack(Material.GOLDEN_SWORD);
      ItemMeta meta = item.getItemMeta();
      meta.setDisplayName((canAfford ? "§a" : "§c") + w.getDisplayName());
      meta.setLore(List.of(
        "§7Price : §e" + w.getPrice() + " §7credits",
        "§7Damage : §c" + (int) w.getDamage(),
        "",
        canAfford ? "§aClick to buy" : "§cNot enough credits"
      ));
      item.setItemMeta(meta);
      // Weapons past the 54th are still built in the loop but are never placed.
      if (slot < 54) inv.setItem(slot++, item);
    }

    player.openInventory(inv);
  }
}
