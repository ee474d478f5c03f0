/*
 * Static registry of all agents, filled once in the static initializer and keyed by lowercase id
 * in registration order. Each entry bundles a role-coloured display name, four colour-coded help
 * lines for the C, Q, E and X abilities, a visual from the asset registry and a flag telling
 * whether gameplay exists. Callers read it through all, byRole, get, exists and size; lookups
 * lowercase the id first, and the list methods return fresh lists in registration order.
 */
package fr.telsania.valocraft.agents;

import fr.telsania.valocraft.assets.VCAssets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalogue central des agents.
 */
public final class AgentCatalog {

    /**
     * Only static access; the class cannot be instantiated.
     */
    private AgentCatalog() {}

    /**
     * Une entrée agent. {@code abilities} = les 4 capacités dans l'ordre
     * C, Q, E, X (texte d'aide pour le menu). {@code implemented} indique si
     * le moteur de gameplay de l'agent est codé.
     */
    public record Entry(String id, String displayName, AgentRole role, List<String> abilities, VCAssets.Visual visual,
            boolean implemented) {

        public String plainName() {
            // Strips each § plus the character after it, so a role colour code followed by "Jett"
            // becomes "Jett".
            return displayName.replaceAll("§.", "");
        }
    }

    /**
     * LinkedHashMap keeps the order of the add calls, which all and byRole then reproduce.
     */
    private static final Map<String, Entry> ENTRIES = new LinkedHashMap<>();

    static {
        // Arguments are id, name, role, implemented flag, then the C, Q, E and X texts; 17 agents
        // are registered, 6 of them flagged implemented.
        add("jett", "Jett", AgentRole.DUELIST, true,
                "Cloudburst (smoke)", "Updraft (jump)", "Tailwind (dash)", "Blade Storm (knives)");
        add("phoenix", "Phoenix", AgentRole.DUELIST, false,
                "Curveball (flash)", "Hot Hands (firebolt)", "Blaze (wall)", "Run It Back (respawn)");
        add("raze", "Raze", AgentRole.DUELIST, false,
                "Boom Bot", "Blast Pack", "Paint Shells (cluster)", "Showstopper (rocket)");
        add("iso", "Iso", AgentRole.DUELIST, false,
                "Contingency (wall)", "Undercut (debuff)", "Double Tap (shield)", "Kill Contract (duel)");
        add("reyna", "Reyna", AgentRole.DUELIST, true,
                "Flash (blind)", "Devour (heal)", "Dismiss (invisible)", "Empress (ultimate)");

        add("sova", "Sova", AgentRole.INITIATOR, true,
                "Shock Bolt", "Owl Drone (recon)", "Recon Bolt", "Hunter's Fury (arrows)");
        add("kayo", "KAY/O", AgentRole.INITIATOR, false,
                "FRAG/ment", "Flash/drive", "ZERO/point (suppress)", "NULL/cmd (overload)");
        add("gekko", "Gekko", AgentRole.INITIATOR, false,
                "Mosh Pit", "Wingman (plant)", "Dizzy (flash)", "Thrash (ultimate)");
        add("breach", "Breach", AgentRole.INITIATOR, true,
                "Aftershock (stun)", "Fault Line (shockwave)", "Flashpoint (flash)", "Rolling Thunder (quake)");

        add("omen", "Omen", AgentRole.CONTROLLER, true,
                "Shrouded Step (teleport)", "Paranoia (blind)", "Dark Cover (smoke)", "From the Shadows");
        add("brimstone", "Brimstone", AgentRole.CONTROLLER, false,
                "Incendiary", "Stim Beacon", "Sky Smoke", "Orbital Strike");
        add("viper", "Viper", AgentRole.CONTROLLER, false,
                "Snake Bite", "Poison Cloud", "Toxic Screen (wall)", "Viper's Pit");
        add("clove", "Clove", AgentRole.CONTROLLER, false,
                "Pick-me-up", "Meddle (decay)", "Ruse (smoke)", "Not Dead Yet (revive)");

        add("sage", "Sage", AgentRole.SENTINEL, true,
                "Barrier Orb (wall)", "Slow Orb", "Healing Orb", "Resurrection");
        add("killjoy", "Killjoy", AgentRole.SENTINEL, false,
                "Alarmbot", "Turret", "Nanoswarm", "Lockdown");
        add("chamber", "Chamber", AgentRole.SENTINEL, false,
                "Trademark (trap)", "Headhunter (pistol)", "Rendezvous (teleport)", "Tour De Force (sniper)");
        add("vyse", "Vyse", AgentRole.SENTINEL, false,
                "Shear (wall)", "Arc Rose (flash)", "Razorvine", "Steel Garden (jam guns)");
    }

    private static void add(String id, String name, AgentRole role, boolean implemented,
                            String c, String q, String e, String x) {
        // The name takes its colour from the role, so agents of the same role share a colour; the
        // ultimate line uses gold and yellow instead of the grey used for the other three. Reusing
        // an id would replace the entry but keep its first position.
        ENTRIES.put(id, new Entry(id, role.getColor() + name, role,
                List.of("§8C » §7" + c, "§8Q » §7" + q, "§8E » §7" + e, "§6X » §e" + x),
                VCAssets.agent(id), implemented));
    }

    public static List<Entry> all() {
        // A new list, so callers can reorder or trim it without altering the registry; the entries
        // themselves are shared.
        return new ArrayList<>(ENTRIES.values());
    }

    public static List<Entry> byRole(AgentRole role) {
        // Linear scan that keeps registration order; a role with no agents gives an empty list.
        List<Entry> out = new ArrayList<>();
        for (Entry e : ENTRIES.values()) {
            if (e.role() == role) out.add(e);
        }
        return out;
    }

    public static Entry get(String id) {
        // Case-insensitive because keys are stored lowercase, so "JETT" finds jett; null or an
        // unknown id returns null.
        return id == null ? null : ENTRIES.get(id.toLowerCase());
    }

    public static boolean exists(String id) {
        // Uses the same lowercase normalisation as get, so both agree on which ids exist.
        return id != null && ENTRIES.containsKey(id.toLowerCase());
    }

    public static int size() {
        return ENTRIES.size();
    }
}
