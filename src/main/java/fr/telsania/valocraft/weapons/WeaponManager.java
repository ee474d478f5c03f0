/*
 * Holds the weapon catalogue, filled once in the constructor, and turns weapons into inventory
 * items. Each built item carries a lore line with the weapon id, which hasWeapon and
 * getHeldWeaponDamage read back to find the weapon. getHeldWeapon instead matches the item's
 * display name with its colour codes removed. Lookups use the lowercase ids given at registration,
 * and the insertion-ordered map returns weapons in registration order.
 */
package fr.telsania.valocraft.weapons;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.assets.VCAssets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class WeaponManager {

    private final ValoCraft plugin;
    /**
     * Insertion order keeps listings in registration order, with the knife first.
     */
    private final Map<String, Weapon> weapons = new LinkedHashMap<>();

    public WeaponManager(ValoCraft plugin) {
        this.plugin = plugin;
        // The catalogue is complete once the constructor returns.
        registerDefaults();
    }

    private void registerDefaults() {
        //                 id          displayName                  cost  dmg    type
        register(new Weapon("knife",   "§fKnife",                    0,  40.0, Weapon.WpnType.KNIFE));
        register(new Weapon("classic", "§fClassic",                   0,  26.0, Weapon.WpnType.PISTOL));
        register(new Weapon("shorty",  "§fShorty",                  300,  36.0, Weapon.WpnType.PISTOL));
        register(new Weapon("frenzy",  "§fFrenzy",                  450,  26.0, Weapon.WpnType.PISTOL));
        register(new Weapon("ghost",   "§fGhost",                   500,  30.0, Weapon.WpnType.PISTOL));
        register(new Weapon("sheriff", "§fSheriff",                 800,  55.0, Weapon.WpnType.PISTOL));
        register(new Weapon("stinger", "§fStinger",                1000,  27.0, Weapon.WpnType.SMG));
        register(new Weapon("spectre", "§fSpectre",                1600,  26.0, Weapon.WpnType.SMG));
        register(new Weapon("bulldog", "§fBulldog",               2050,  35.0, Weapon.WpnType.RIFLE));
        register(new Weapon("guardian","§fGuardian",               2250,  65.0, Weapon.WpnType.RIFLE));
        register(new Weapon("phantom", "§fPhantom",               2900,  38.0, Weapon.WpnType.RIFLE));
        register(new Weapon("vandal",  "§fVandal",                2900,  40.0, Weapon.WpnType.RIFLE));
        register(new Weapon("marshal", "§fMarshal",                 950, 101.0, Weapon.WpnType.SNIPER));
        register(new Weapon("operator","§fOperator",               4700, 150.0, Weapon.WpnType.SNIPER));
        register(new Weapon("ares",    "§fAres",                   1600,  30.0, Weapon.WpnType.HEAVY));
        register(new Weapon("odin",    "§fOdin",                   3200,  38.0, Weapon.WpnType.HEAVY));
        register(new Weapon("bucky",   "§fBucky",                   850,  34.0, Weapon.WpnType.SHOTGUN));
        register(new Weapon("judge",   "§fJudge",                  1850,  34.0, Weapon.WpnType.SHOTGUN));
    }

    /**
     * A second weapon with the same id would replace the first and keep the first one's position.
     */
    private void register(Weapon w) { weapons.put(w.getId(), w); }

    // ── Accesseurs ────────────────────────────────────────────────────────────

    public Weapon getWeapon(String id) { return weapons.get(id.toLowerCase()); }
    /**
     * Live view of the map values.
     */
    public Collection<Weapon> getAllWeapons() { return weapons.values(); }

    // ── Equip / give ──────────────────────────────────────────────────────────

    public void giveWeapon(Player player, Weapon weapon) {
        player.getInventory().addItem(buildItem(weapon));
    }

    public void giveKnife(Player player) {
        // Relies on the "knife" entry added in registerDefaults.
        giveWeapon(player, weapons.get("knife"));
    }

    public void clearWeapons(Player player) {
        // Clears the whole inventory, not only items built here.
        player.getInventory().clear();
    }

    // ── Item builder ──────────────────────────────────────────────────────────

    private ItemStack buildItem(Weapon weapon) {
        // Look up visual from registry, falling back to a vanilla material per weapon type
        VCAssets.Visual visual = VCAssets.weapon(weapon.getId());
        // The switch covers every WpnType constant, so mat always gets a material.
        Material mat = visual != null ? visual.material() : switch (weapon.getType()) {
            case SNIPER  -> Material.CROSSBOW;
            case HEAVY   -> Material.TRIDENT;
            case SHOTGUN -> Material.WOODEN_AXE;
            case SMG     -> Material.STONE_SWORD;
            case RIFLE   -> Material.IRON_SWORD;
            case PISTOL  -> Material.WOODEN_SWORD;
            case KNIFE   -> Material.GOLDEN_SWORD;
        };

        ItemStack item = new ItemStack(mat);
        ItemMeta meta  = item.getItemMeta();
        meta.setDisplayName(weapon.getDisplayName());
        // Without a visual, the id's hash masked to its low 16 bits gives a value from 0 to 65535,
        // and the same id always gives the same value.
        meta.setCustomModelData(visual != null ? visual.customModelData() : weapon.getId().hashCode() & 0xFFFF);
        meta.setLore(List.of(
                "§7Price: §e" + weapon.getPrice() + " §7credits",
                "§7Damage: §c" + weapon.getDamage(),
                "§8id:" + weapon.getId()   // hidden marker for hasWeapon()
        ));
        // Bukkit's getItemMeta returns a copy, so the meta must be set back for the changes to
        // reach the item.
        item.setItemMeta(meta);
        return item;
    }

    public Weapon getHeldWeapon(Player player) {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held == null || !held.hasItemMeta()) return null;
        // For example, a held item named "§fClassic" becomes "Classic" and then "classic", which
        // is the registry key.
        String weaponName = ChatColor.stripColor(held.getItemMeta().getDisplayName());
        return getWeapon(weaponName.toLowerCase());
    }

    // ── Liste complète ────────────────────────────────────────────────────────
    public List<Weapon> getRegisteredWeapons() {
        // A new list, so callers can change it without touching the catalogue.
        return new ArrayList<>(weapons.values());
    }

    // Vérifie si le joueur possède déjà cette arme dans son inventaire
    public boolean hasWeapon(Player player, String weaponId) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (item == null || !item.hasItemMeta()) continue;
            ItemMeta meta = item.getItemMeta();
            if (!meta.hasLore()) continue;
            for (String lore : meta.getLore()) {
                // The colour code and "id:" must match exactly as buildItem writes them.
                if (lore.startsWith("§8id:" + weaponId)) return true;
            }
        }
        return false;
    }

    // Retourne les dégâts de l'arme tenue en main, -1 si ce n'est pas une arme VC
    public double getHeldWeaponDamage(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        if (item == null || !item.hasItemMeta()) return -1;
        ItemMeta meta = item.getItemMeta();
        // Items without lore were not built here and give -1.
        if (meta.getLore() == null) return -1;
        for (String line : meta.getLore()) {
            if (line.startsWith("§8id:")) {
                // The id is the rest of the line after the marker; only the first marker line is
                // read, and an unknown id gives -1.
                Weapon w = weapons.get(line.substring("§8id:".length()));
                return w != null ? w.getDamage() : -1;
            }
        }
        return -1;
    }
}
