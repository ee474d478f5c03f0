package fr.telsania.valocraft.listeners;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.abilities.AbilityManager;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Listener for GUI ability purchases
 */
public class AbilityMenuListener implements Listener {

    private final ValoCraft plugin;
    private final AbilityManager abilityManager;

    public AbilityMenuListener(ValoCraft plugin, AbilityManager abilityManager) {
        this.plugin = plugin;
        this.abilityManager = abilityManager;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player))
            return;

        // Check that it's the ability menu
        if (!event.getView().getTitle().equals("§6§lAbilities")) {
            return;
        }

        // Cancelling keeps the clicked icon from being moved out of the menu.
        event.setCancelled(true);

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta())
            return;

        // Colour codes are stripped so the substring checks below match plain text.
        String displayName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());

        if (displayName == null) {
            return;
        }

        // Determine which ability was clicked
        String abilityName = extractAbilityName(displayName);

        // An item whose name maps to no ability is ignored without a message.
        if (abilityName == null) {
            return;
        }

        // Ability purchase
        List<String> lore = clicked.getItemMeta().getLore();
        if (lore != null && lore.stream().anyMatch(l -> ChatColor.stripColor(l).contains("Click to buy"))) {
            // Purchase is chosen from text in the lore. Otherwise an owned ability is
            // equipped, and anything else gets an error message.
            abilityManager.purchaseAbility(player, abilityName);
            player.closeInventory();
        }
        // Ability already owned → Equip
        else if (abilityManager.hasAbility(player, abilityName)) {
            abilityManager.equipAbility(player, abilityName);
            player.closeInventory();
        } else {
            player.sendMessage("§c❌ Unrecognised action for this ability!");
        }
    }

    /**
     * Extrait le nom de l'ability depuis le display name
     */
    private String extractAbilityName(String displayName) {
        // Nettoyer les espaces en trop
        displayName = displayName.trim();

        // Chercher les noms spécifiques
        if (displayName.contains("ABILITY C"))
            return "C";
        // These are substring tests run in the order C, Q, E, X, Ultimate, and the first match
        // wins.
        if (displayName.contains("ABILITY Q"))
            return "Q";
        if (displayName.contains("ABILITY E"))
            return "E";
        if (displayName.contains("ABILITY X"))
            return "X";
        if (displayName.contains("ULTIMATE ABILITY"))
            return "Ultimate";

        // Any other name gives null, and the caller then ignores the click.
        return null;
    }
}
