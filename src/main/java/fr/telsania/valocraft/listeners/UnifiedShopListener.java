/*
 * Handles clicks in the combined shop view by reading the clicked item's lore. The first
 * recognised lore marker decides the action: buy a weapon, buy an ability, or equip an ability the
 * player already owns. The display name then names the weapon, or, through extractAbilityName, the
 * ability slot. Weapon credits are checked and taken here, while ability purchases and equips go
 * to the ability manager. A per-player timestamp map limits purchases to one per second.
 */
package fr.telsania.valocraft.listeners;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.abilities.AbilityManager;
import fr.telsania.valocraft.agents.AgentManager;
import fr.telsania.valocraft.economy.EconomyManager;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.GameState;
import fr.telsania.valocraft.gui.UnifiedShopGUI;
import fr.telsania.valocraft.weapons.Weapon;
import fr.telsania.valocraft.weapons.WeaponManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class UnifiedShopListener implements Listener {

    private final ValoCraft plugin;
    private final WeaponManager weaponManager;
    private final EconomyManager economy;
    private final AgentManager agentManager;
    private final AbilityManager abilityManager;
    private final UnifiedShopGUI gui;

    /**
     * Last purchase time in epoch milliseconds per player UUID. It is written after every weapon
     * purchase attempt and after an ability purchase whose name resolved. Equipping does not start
     * a cooldown, but it is still blocked within a second of a purchase.
     */
    private final Map<UUID, Long> lastPurchaseTime = new HashMap<>();

    public UnifiedShopListener(ValoCraft plugin, WeaponManager wm, EconomyManager em,
            AgentManager am, AbilityManager abm, UnifiedShopGUI gui) {
        this.plugin = plugin;
        this.weaponManager = wm;
        this.economy = em;
        this.agentManager = am;
        this.abilityManager = abm;
        this.gui = gui;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player))
            return;

        // The title must match exactly, colour codes included; cancelling before the item checks
        // means even clicks on empty slots move nothing.
        if (!e.getView().getTitle().equals("§6§lValoCraft Shop"))
            return;
        e.setCancelled(true);

        if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta())
            return;
        ItemMeta m = e.getCurrentItem().getItemMeta();

        // Items without lore are ignored. A player with no stored time defaults to 0, so the first
        // click passes the cooldown; purchases at 10000 ms and then 10500 ms leave a 500 ms gap,
        // so the second click is dropped.
        List<String> lore = m.getLore();
        if (lore == null)
            return;

        // ─ Cooldown anti-spam ─
        if (System.currentTimeMillis() - lastPurchaseTime.getOrDefault(player.getUniqueId(), 0L) < 1000)
            return;

        // Lines are scanned in order and the first line with a recognised marker ends the handler,
        // so lore order picks the branch; if no line matches, the click does nothing.
        for (String line : lore) {
            String clean = ChatColor.stripColor(line);

            // ─ Armes et équipement (Lore: "Price : X credits") ─
            if (clean.startsWith("Price : ")) {
                // Les abilities portent aussi un prix : leurs lignes "Click to buy" / "Usage: " décident
                if (extractAbilityName(ChatColor.stripColor(m.getDisplayName())) != null)
                    continue;
                // Reached only when the display name holds no ability marker. The cooldown is
                // stamped whether the purchase succeeded, lacked credits or had an unparsable
                // price.
                handleWeaponPurchase(player, e.getCurrentItem(), clean);
                lastPurchaseTime.put(player.getUniqueId(), System.currentTimeMillis());
                return;
            }

            // ─ Abilités propres (Lore: "Click to buy") ─
            if (clean.startsWith("Click to buy")) {
                // Credits are not checked here; the ability manager receives the slot letter or
                // "Ultimate". A name without a marker returns without buying and without starting
                // the cooldown.
                String abilityName = extractAbilityName(ChatColor.stripColor(m.getDisplayName()));
                if (abilityName != null) {
                    abilityManager.purchaseAbility(player, abilityName);
                    player.closeInventory();
                    lastPurchaseTime.put(player.getUniqueId(), System.currentTimeMillis());
                }
                return;
            }

            // ─ Équipement d'abilité déjà possédée (Lore: "Usage: ...") ─
            if (clean.startsWith("Usage: ")) {
                // Equips only if the ability manager reports the player owns that slot; otherwise
                // the inventory stays open.
                String abilityName = extractAbilityName(
                        ChatColor.stripColor(e.getCurrentItem().getItemMeta().getDisplayName()));
                if (abilityName != null && abilityManager.hasAbility(player, abilityName)) {
                    abilityManager.equipAbility(player, abilityName);
                    player.closeInventory();
                }
                return;
            }
        }
    }

    private void handleWeaponPurchase(Player player, ItemStack item, String cleanLine) {
        try {
            // "Price : 1600 credits" reduces to "1600" and parses to 1600; any non-numeric
            // remainder throws NumberFormatException, which is caught below so nothing happens.
            int price = Integer.parseInt(cleanLine.replace("Price : ", "").replace(" credits", "").trim());
            if (economy.getCredits(player) >= price) {
                // The weapon key is the colour-stripped, trimmed, lower-cased display name, so an
                // item shown as "Shorty" is looked up as "shorty".
                String rawName = ChatColor.stripColor(item.getItemMeta().getDisplayName()).trim().toLowerCase();
                Weapon weapon = weaponManager.getWeapon(rawName);
                if (weapon != null) {
                    // Charged only once the weapon is found, so an unknown name costs nothing.
                    economy.removeCredits(player, price);
                    weaponManager.giveWeapon(player, weapon);
                    player.sendMessage("§a✅ Weapon bought: §e" + weapon.getDisplayName());
                } else {
                    player.sendMessage("§c❌ Weapon not found : " + rawName);
                }
            } else {
                player.sendMessage("§c❌ Not enough credits !");
            }
        } catch (NumberFormatException ignored) {
        }
    }

    // ────────────────────────── Extraction du nom d'ability ────────────────────

    private String extractAbilityName(String displayName) {
        // Matching is case-sensitive and runs C, Q, E, X, then ULTIMATE, so the first marker found
        // in that order wins; null means the item is not an ability.
        displayName = displayName.trim();
        if (displayName.contains("ABILITY C"))
            return "C";
        if (displayName.contains("ABILITY Q"))
            return "Q";
        if (displayName.contains("ABILITY E"))
            return "E";
        if (displayName.contains("ABILITY X"))
            return "X";
        if (displayName.contains("ULTIMATE ABILITY"))
            return "Ultimate";
        return null;
    }

    private void handleAbilityPurchase(Player player, ItemStack item, String cleanLine) {
        // Refuser l'achat pendant la buy phase
        GameManager gm = plugin.getGameManager();
        if (gm != null && gm.getState() == GameState.BUY_PHASE) {
            player.sendMessage("§c❌ Ability purchases are not allowed during the buy phase!");
            return;
        }

        // Déduire l'ability depuis le Custom Model Data
        int modelData = item.getItemMeta().getCustomModelData();
        String abilityName = getAbilityFromModelData(modelData);

        if (abilityName == null)
            return;

        int price = getAbilityPrice(abilityName);
        if (economy.getCredits(player) >= price) {
            economy.removeCredits(player, price);
            plugin.getAbilityManager().purchaseAbility(player, abilityName);
            player.closeInventory();
        } else {
            player.sendMessage("§c❌ Not enough credits !");
        }
    }

    private String getAbilityFromModelData(int modelData) {
        return switch (modelData) {
            case 1 -> "C";
            case 2 -> "Q";
            case 3 -> "E";
            case 4 -> "X";
            case 5 -> "Ultimate";
            default -> null;
        };
    }

    private int getAbilityPrice(String abilityName) {
        return switch (abilityName) {
            case "C" -> 500;
            case "Q" -> 750;
            case "E" -> 600;
            case "X" -> 400;
            case "Ultimate" -> 2000;
            default -> 0;
        };
    }

    private void equipAbility(Player player, String ability) {
        // Confirme l'équipement au joueur
        player.sendMessage("§7Ability §e" + ability + " §7equipped!");
    }
}
