/*
 * Builds one 54-slot chest inventory that lists every registered weapon, then a separator pane,
 * then five fixed ability items, then an info book, and opens it for the player. A running slot
 * index is passed through fillWeaponSection and fillAbilitySection. Each returns the next free
 * slot, so the sections sit back to back, and each write is skipped once the index reaches 54. The
 * lore reflects the player's credits, buy phase and ownership at the moment of opening, read from
 * EconomyManager, GameManager, WeaponManager and AbilityManager. Building the menu changes no
 * credits or ownership.
 */
package fr.telsania.valocraft.gui;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.abilities.AbilityManager;
import fr.telsania.valocraft.agents.AgentManager;
import fr.telsania.valocraft.economy.EconomyManager;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.GameState;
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

/**
 * GUI combinée pour acheter armes ET abilities
 */
public class UnifiedShopGUI {

    private final ValoCraft plugin;
    private final WeaponManager weaponManager;
    private final EconomyManager economy;
    private final AgentManager agentManager;

    public UnifiedShopGUI(ValoCraft plugin, WeaponManager wm, EconomyManager em, AgentManager am) {
        this.plugin = plugin;
        this.weaponManager = wm;
        this.economy = em;
        this.agentManager = am;
    }

    public void open(Player player) {
        AbilityProtection prot = plugin.getAbilityProtection();
        // When the plugin has an AbilityProtection and it refuses, nothing is created or opened.
        // With no protection object the shop always opens.
        if (prot != null && !prot.canOpenShop(player))
            return;

        // Six rows of nine give 54 slots, the bound that every slot check below compares against.
        Inventory inv = Bukkit.createInventory(null, 54, "§6§lValoCraft Shop");

        // SECTION 1 : ARMES
        int slot = fillWeaponSection(inv, player, 0);

        // Séparateur
        if (slot < 54) {
            // The separator takes the slot right after the last weapon. With 10 weapons it lands
            // in slot 10 and the abilities fill slots 11 to 15.
            inv.setItem(slot++, createSeparator("§c§lABILITIES"));
        }

        // SECTION 2 : ABILITIES
        slot = fillAbilitySection(inv, player, slot);

        // Item information at the end
        if (slot < 54) {
            // With W weapons the book goes to slot W + 6, so it appears only while W is 47 or
            // less. With 47 weapons it fills slot 53, and with 48 or more it is dropped.
            inv.setItem(slot++, createInfoItem(player));
        }

        player.openInventory(inv);
    }

    /**
     * Remplit la section armes
     */
    private int fillWeaponSection(Inventory inv, Player player, int slot) {
        // Add all registered weapons
        for (Weapon weapon : weaponManager.getRegisteredWeapons()) {
            // Once the bound is reached, the remaining weapons are not shown.
            if (slot >= 54)
                break;

            // The comparison is >=, so an exact balance is enough: 800 credits against a price of
            // 800 shows as affordable.
            boolean canAfford = economy.getCredits(player) >= weapon.getPrice();
            boolean owned = weaponManager.hasWeapon(player, weapon.getId());

            inv.setItem(slot++, createWeaponItem(weapon, canAfford, owned));
        }

        return slot;
    }

    /**
     * Crée un item pour une arme individuelle
     */
    private ItemStack createWeaponItem(Weapon weapon, boolean canAfford, boolean owned) {
        // Weapon-specific icons
        Material material = switch (weapon.getType()) {
            case SHOTGUN -> Material.WOODEN_AXE;
            case SMG -> Material.STONE_SWORD;
            case RIFLE -> Material.IRON_SWORD;
            case PISTOL -> Material.WOODEN_SWORD;
            case KNIFE -> Material.GOLDEN_SWORD;
            // A weapon type not matched above gets a stick icon.
            default -> Material.STICK;
        };

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        String color = canAfford ? "§a" : "§c";
        meta.setDisplayName(color + weapon.getDisplayName());

        // Ownership is checked before affordability, so an owned weapon never shows "Click to
        // buy". The int cast truncates damage, so 37.8 is shown as 37.
        List<String> lore = List.of(
                "§7Price : §e" + weapon.getPrice() + " §7credits",
                "§7Damage : §c" + (int) weapon.getDamage(),
                "§7Fire rate : §e" + weapon.getFireRate() + " §7shots/sec",
                "§7Magazine : §e" + weapon.getAmmo() + " §7rounds",
                "",
                owned ? "§a§lAlready owned"
                        : (canAfford ? "§a§lClick to buy" : "§c§lNot enough credits"));

        meta.setLore(lore);
        // Masking the id's hash with 0xFFFF keeps it in 0..65535. The same id always gives the
        // same value, but different ids can share one.
        meta.setCustomModelData(weapon.getId().hashCode() & 0xFFFF);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Remplit la section abilities
     */
    private int fillAbilitySection(Inventory inv, Player player, int startSlot) {
        // The abilities are placed in the fixed order C, Q, E, X, Ultimate with hard-coded prices.
        // Each call returns the slot after the one it used.
        int slot = startSlot;

        // Ability C
        slot = addAbilityItem(inv, player, slot, "C", "§a§lABILITY C",
                Material.EMERALD, 500);

        // Ability Q
        slot = addAbilityItem(inv, player, slot, "Q", "§9§lABILITY Q",
                Material.DIAMOND, 750);

        // Ability E
        slot = addAbilityItem(inv, player, slot, "E", "§2§lABILITY E",
                Material.LAPIS_LAZULI, 600);

        // Ability X
        slot = addAbilityItem(inv, player, slot, "X", "§6§lABILITY X",
                Material.AMETHYST_SHARD, 400);

        // Ulti
        slot = addAbilityItem(inv, player, slot, "Ultimate", "§d§lULTIMATE ABILITY",
                Material.NETHER_STAR, 2000);

        return slot;
    }

    /**
     * Ajoute un item d'ability
     */
    private int addAbilityItem(Inventory inv, Player player, int slot, String ability,
            String displayName, Material material, int price) {

        GameManager gm = plugin.getGameManager();
        // A null GameManager counts as not being in the buy phase, so the purchase stays possible
        // on that count.
        boolean isInBuyPhase = gm != null && gm.getState() == GameState.BUY_PHASE;
        boolean canAfford = economy.getCredits(player) >= price;
        boolean hasAbility = plugin.getAbilityManager().hasAbility(player, ability);

        // Can only buy outside the buy phase, if affordable and not already owned
        boolean canPurchase = !hasAbility && canAfford && !isInBuyPhase;

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(displayName);

        String priceLine = "§7Price : §e" + price + " §7credits";
        // The reasons are checked in order: buy phase first, then ownership, then credits. An
        // owned ability seen during BUY_PHASE therefore reads "Unavailable during buy", not
        // "Already owned".
        String buyStatus = canPurchase ? "§a§lClick to buy"
                : (isInBuyPhase ? "§c§lUnavailable during buy" : hasAbility ? "§c§lAlready owned" : "§c§lNot enough credits");
        // An ability not owned shows the per-match limit. An owned one shows remaining uses over
        // that limit. A name missing from ABILITY_LIMITS shows 0.
        String usageStatus =
                !hasAbility ? "§7Usage: §e" + AbilityManager.ABILITY_LIMITS.getOrDefault(ability, 0) + " §7per match"
                        : "§7Usage: §e" + plugin.getAbilityManager().getRemainingUses(player, ability) + " §7/"
                                + AbilityManager.ABILITY_LIMITS.getOrDefault(ability, 0);

        meta.setLore(List.of(
                priceLine,
                "",
                buyStatus,
                usageStatus));

        item.setItemMeta(meta);

        // The item is always built, but it is written, and the index advanced, only while a slot
        // is free. Otherwise the same index comes back and the ability is silently left out.
        if (slot < 54) {
            inv.setItem(slot++, item);
        }

        return slot;
    }

    /**
     * Crée un séparateur
     */
    private ItemStack createSeparator(String title) {
        ItemStack separator = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = separator.getItemMeta();
        meta.setDisplayName(title);
        separator.setItemMeta(meta);
        return separator;
    }

    /**
     * Crée l'item d'information
     */
    private ItemStack createInfoItem(Player player) {
        ItemStack info = new ItemStack(Material.BOOK);
        ItemMeta meta = info.getItemMeta();

        meta.setDisplayName("§e§lINFORMATION");
        // The credits line shows the balance at the moment of opening. The agent line shows a red
        // "No" when getSelectedAgent returns null.
        meta.setLore(List.of(
                "§7Available credits : §e" + economy.getCredits(player),
                "§7Current agent : §a"
                        + (agentManager.getSelectedAgent(player) != null
                                ? agentManager.getSelectedAgent(player).getName()
                                : "§cNo"),
                "§7Use §eRight-click §7on abilities",
                "§7to equip them directly !"));

        info.setItemMeta(meta);
        return info;
    }
}
