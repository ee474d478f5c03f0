/*
 * Keeps a fixed catalogue of agent skins and their prices, shows them in a chest menu, and records
 * which skin each player has equipped. openSkinShop fills the menu from the catalogue. A click in
 * that menu is caught by onShopClick, which finds the skin by its item name, takes credits through
 * EconomyManager and calls applySkin. The menu title string links the two: both methods must use
 * the same text. Only one skin id is stored per player, whatever the agent.
 */
package fr.telsania.valocraft.cosmetics;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.economy.EconomyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Gère les skins que les joueurs peuvent équiper.
 *
 * Contient le catalogue des skins d'agents, leurs prix,
 * la boutique de skins et le skin équipé par chaque joueur.
 */
public class SkinManager implements Listener {

    private final ValoCraft plugin;
    /**
     * Used only by onShopClick, to check and remove credits.
     */
    private final EconomyManager economy;

    // Skins disponibles par agent
    private final Map<String, SkinData> availableSkins = new HashMap<>();

    // Skins équipés par joueur
    private final Map<UUID, String> playerSkins = new HashMap<>();

    // Prix des skins
    private final Map<String, Integer> skinPrices = new HashMap<>();

    public SkinManager(ValoCraft plugin, EconomyManager economy) {
        this.plugin = plugin;
        this.economy = economy;
        loadDefaultSkins();
        // Price keys must match the catalogue ids; a skin with no price entry counts as free,
        // because every lookup uses getOrDefault(…, 0).
        loadSkinPrices();
    }

    /**
     * Skins disponibles dans le pack initial.
     * Clé : agent_variante -> données du skin
     */
    private void loadDefaultSkins() {
        // Jett
        availableSkins.put("jett_default", new SkinData("Jett", "§b§lJett", Material.FEATHER));
        availableSkins.put("jett_reyna", new SkinData("Jett Reyna", "§b§lReyna", Material.FEATHER));

        // Omen
        availableSkins.put("omen_default", new SkinData("Omen", "§8§lOmen", Material.ENDER_EYE));
        availableSkins.put("omen_nightmare", new SkinData("Omen Nightmare", "§8§lNightmare", Material.ENDER_EYE));

        // Skins premium
        availableSkins.put("jett_radiant", new SkinData("Jett Radiant", "§6§lRadiant Jett", Material.FEATHER));
        availableSkins.put("omen_sovereign", new SkinData("Omen Sovereign", "§6§lSovereign Omen", Material.ENDER_EYE));
    }

    private void loadSkinPrices() {
        skinPrices.put("jett_default",      0);      // Gratuit
        skinPrices.put("jett_reyna",        500);
        skinPrices.put("omen_default",      0);
        skinPrices.put("omen_nightmare",    750);
        skinPrices.put("jett_radiant",      1500);
        skinPrices.put("omen_sovereign",    2000);
    }

    // ============================================================
    // APPLICATION DU SKIN
    // ============================================================

    /**
     * Équipe un skin pour un joueur et l'annonce dans le chat.
     */
    public void applySkin(Player player, String skinId) {
        // An unknown id leaves the player's current skin unchanged.
        if (!availableSkins.containsKey(skinId)) {
            player.sendMessage("§c❌ Skin inconnu : " + skinId);
            return;
        }

        SkinData skin = availableSkins.get(skinId);
        // Overwrites any earlier skin, so equipping an Omen skin replaces a Jett one.
        playerSkins.put(player.getUniqueId(), skinId);

        player.sendMessage("§a✅ Skin applied: " + skin.getDisplayName());
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
    }

    /**
     * Ouvre la boutique de skins pour un joueur.
     */
    public void openSkinShop(Player player) {
        // 54 slots is six rows. The title must stay identical to the one checked in onShopClick,
        // or clicks are no longer handled.
        Inventory inv = plugin.getServer().createInventory(null, 54, "§6§l👕 BOUTIQUE DE SKINS");

        int slot = 0;
        // HashMap iteration order is not defined, so which slot a skin lands in is not fixed.
        for (Map.Entry<String, SkinData> entry : availableSkins.entrySet()) {
            // Only the first 45 slots (five rows) hold skins; any beyond 45 are not shown.
            if (slot >= 45) break;

            String skinId = entry.getKey();
            SkinData skin = entry.getValue();
            int price = skinPrices.getOrDefault(skinId, 0);
            // A player with nothing equipped gets "default", which equals no catalogue id.
            boolean equipped = playerSkins.getOrDefault(player.getUniqueId(), "default")
                    .equals(skinId);

            inv.setItem(slot++, createSkinItem(skin, price, equipped));
        }

        // Remplissage des emplacements restants
        if (slot < 45) {
            for (int i = slot; i < 54; i++) {
                inv.setItem(i, createFillerItem());
            }
        }

        player.openInventory(inv);
    }

    /**
     * Clic dans la boutique : le skin cliqué (retrouvé par son nom affiché) est équipé, contre
     * son prix s'il n'est pas déjà celui équipé ; refusé si les crédits ne suffisent pas.
     */
    @EventHandler
    public void onShopClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        // Any other inventory is ignored, so this listener only affects the skin shop.
        if (!e.getView().getTitle().equals("§6§l👕 BOUTIQUE DE SKINS")) return;
        // Cancelled before any item checks, so nothing can be taken from the menu even when the
        // click matches no skin.
        e.setCancelled(true);

        ItemStack item = e.getCurrentItem();
        if (item == null || !item.hasItemMeta()) return;
        for (Map.Entry<String, SkinData> entry : availableSkins.entrySet()) {
            // Skins are found by display name, so names must be unique. Panes are named "§8",
            // match no skin, and their clicks do nothing.
            if (entry.getValue().getDisplayName().equals(item.getItemMeta().getDisplayName())) {
                // Re-equipping the current skin is free; otherwise the full price applies. For
                // example, 600 credits and a click on jett_reyna (500): the check passes and 100
                // credits remain. With 100 credits, omen_nightmare (750) is refused.
                int price = hasSkinEquipped(player, entry.getKey()) ? 0 : skinPrices.getOrDefault(entry.getKey(), 0);
                if (economy.getCredits(player) < price) {
                    player.sendMessage("§c❌ Not enough credits ! §7Cost: §e" + price + " §7credits");
                    return;
                }
                // Free skins make no call to the economy.
                if (price > 0) economy.removeCredits(player, price);
                applySkin(player, entry.getKey());
                player.closeInventory();
                return;
            }
        }
    }

    private ItemStack createSkinItem(SkinData skin, int price, boolean equipped) {
        ItemStack item = new ItemStack(skin.getMaterial());
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(skin.getDisplayName());

        List<String> lore = new ArrayList<>();
        // The equipped flag decides the lore; an equipped skin shows no price line.
        if (equipped) {
            lore.add("§a§l✅ ALREADY OWNED");
            lore.add("§7Click to equip");
        } else {
            lore.add("§7Price : §e" + price + " §7credits");
            lore.add(price > 0 ? "§a§lClick to buy" : "§a§lGratuit");
        }

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createFillerItem() {
        ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§8");
        item.setItemMeta(meta);
        return item;
    }

    // ============================================================
    // HELPERS
    // ============================================================

    public boolean hasSkinEquipped(Player player, String skinId) {
        // A player with nothing equipped maps to "default", which matches no catalogue id, so this
        // returns false for every skin.
        return playerSkins.getOrDefault(player.getUniqueId(), "default").equals(skinId);
    }

    public String getCurrentSkin(Player player) {
        // Returns the skin id, or "default" when the player has equipped nothing.
        return playerSkins.getOrDefault(player.getUniqueId(), "default");
    }

    public void savePreferences() {
    }

    public void loadPreferences() {
    }

    /**
     * Données d'un skin.
     */
    private static class SkinData {
        private final String agent;
        private final String displayName;
        private final Material material;

        public SkinData(String agent, String displayName, Material material) {
            this.agent = agent;
            this.displayName = displayName;
            this.material = material;
        }

        public String getAgent() { return agent; }
        public String getDisplayName() { return displayName; }
        public Material getMaterial() { return material; }
    }
}
