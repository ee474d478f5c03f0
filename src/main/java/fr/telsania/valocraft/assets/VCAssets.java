/*
 * Static registry that maps lowercase agent and weapon ids to a Visual, the pair of Material and
 * customModelData used to display them. Both maps are filled once in static initialisers and
 * afterwards only read through four lookup methods. Each lookup lowercases its argument, so any
 * casing of a key matches, and a null id yields null or false instead of throwing. Shield ids sit
 * in the weapons map, so they resolve through weapon and hasWeapon.
 */
package fr.telsania.valocraft.assets;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

/**
 * Registre des visuels : Material + customModelData par agent/arme/bouclier.
 */
public final class VCAssets {

    /**
     * Private constructor: only the static members are meant to be used.
     */
    private VCAssets() {}

    // ── Modèle 3D = Material + customModelData ────────────────────────────────

    public record Visual(Material material, int customModelData) {}

    // ── AGENTS ────────────────────────────────────────────────────────────────
    private static final Map<String, Visual> AGENTS = new LinkedHashMap<>();
    static {
        // Keys must stay lowercase, since lookups lowercase their input before reading the map; a
        // key written with capitals could never be found.
        AGENTS.put("jett",     new Visual(Material.FEATHER,         1));
        AGENTS.put("phoenix",  new Visual(Material.FIRE_CHARGE,     2));
        AGENTS.put("kayo",     new Visual(Material.ECHO_SHARD,      3));
        AGENTS.put("killjoy",  new Visual(Material.HONEYCOMB,        4));
        AGENTS.put("omen",     new Visual(Material.ENDER_PEARL,      5));
        AGENTS.put("gekko",    new Visual(Material.SLIME_BALL,       6));
        AGENTS.put("viper",    new Visual(Material.LIME_DYE,         7));
        AGENTS.put("brimstone",new Visual(Material.ORANGE_DYE,       8));
        AGENTS.put("iso",      new Visual(Material.BLUE_DYE,         9));
        AGENTS.put("chamber",  new Visual(Material.BRICK,            10));
        AGENTS.put("vyse",     new Visual(Material.END_CRYSTAL,      11));
        AGENTS.put("clove",    new Visual(Material.DRAGON_BREATH,    12));
        AGENTS.put("sage",     new Visual(Material.CYAN_DYE,         13));
        AGENTS.put("sova",     new Visual(Material.OMINOUS_TRIAL_KEY,14));
        AGENTS.put("raze",     new Visual(Material.TNT,              15));
    }

    // ── ARMES ──────────────────────────────────────────────────────────────────
    private static final Map<String, Visual> WEAPONS = new LinkedHashMap<>();
    static {
        WEAPONS.put("classic",  new Visual(Material.IRON_HOE,        1));
        WEAPONS.put("ghost",    new Visual(Material.STONE_HOE,       2));
        WEAPONS.put("spectre",  new Visual(Material.WOODEN_HOE,      3));
        WEAPONS.put("vandal",   new Visual(Material.GOLDEN_HOE,      4));
        WEAPONS.put("operator", new Visual(Material.NETHERITE_HOE,   5));
        WEAPONS.put("sheriff",  new Visual(Material.GOLDEN_SHOVEL,   6));
        WEAPONS.put("ares",     new Visual(Material.DIAMOND_SHOVEL,  7));
        // A visual is the Material and the number together: this entry shares 6 with sheriff and
        // its Material with operator, yet matches neither of them.
        WEAPONS.put("chamber_ult", new Visual(Material.NETHERITE_HOE, 6));
        WEAPONS.put("raze_ult", new Visual(Material.WARPED_FUNGUS_ON_A_STICK, 8));

        // Boucliers
        WEAPONS.put("light_shield", new Visual(Material.IRON_CHESTPLATE,    1));
        // Shield numbers 1 and 2 also occur among the weapons, but here they pair with chestplate
        // Materials, so the visuals stay distinct.
        WEAPONS.put("heavy_shield", new Visual(Material.DIAMOND_CHESTPLATE, 2));
    }

    // ── API ───────────────────────────────────────────────────────────────────

    public static Visual agent(String agentId) {
        // Unknown ids return null, so callers must handle a missing visual; "JETT" and "jett"
        // resolve to the same entry.
        return agentId == null ? null : AGENTS.get(agentId.toLowerCase());
    }

    public static Visual weapon(String weaponId) {
        return weaponId == null ? null : WEAPONS.get(weaponId.toLowerCase());
    }

    public static boolean hasAgent(String agentId) {
        return agentId != null && AGENTS.containsKey(agentId.toLowerCase());
    }

    public static boolean hasWeapon(String weaponId) {
        return weaponId != null && WEAPONS.containsKey(weaponId.toLowerCase());
    }
}
