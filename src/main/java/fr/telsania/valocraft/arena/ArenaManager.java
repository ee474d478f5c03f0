package fr.telsania.valocraft.arena;

import fr.telsania.valocraft.ValoCraft;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Keeps the arenas (spawns ATK/DEF and zones A/B/C) and persists them in arenas.yml in the plugin
 * data folder. The file is read once, in the constructor.
 *
 * <pre>
 * arenas:
 *   dust:
 *     name: "dust"
 *     spawns:
 *       attackers:
 *         - {world: world, x: 10.5, y: 64.0, z: 20.5, yaw: 0.0, pitch: 0.0}
 *       defenders: [...]
 *     zones:
 *       A: {world: world, x: 30.5, y: 64.0, z: 30.5, yaw: 0.0, pitch: 0.0}
 * </pre>
 */
public class ArenaManager {

    private final ValoCraft plugin;
    private final File file;
    // Keys are lower-case names; insertion order gives the order of /vc arena list.
    private final Map<String, Arena> arenas = new LinkedHashMap<>();

    public ArenaManager(ValoCraft plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "arenas.yml");
        loadFromFile();
    }

    // ── Arènes ────────────────────────────────────────────────────────────────

    /** Creates the arena, or returns the existing one of that name unchanged. */
    public Arena createArena(String name) {
        Arena arena = arenas.computeIfAbsent(name.toLowerCase(), k -> new Arena(name));
        saveToFile();
        return arena;
    }

    public void deleteArena(String name) {
        if (arenas.remove(name.toLowerCase()) != null) saveToFile();
    }

    /** Null when no arena has that name (any case). */
    public Arena getArena(String name) {
        return arenas.get(name.toLowerCase());
    }

    public Collection<Arena> getAllArenas() {
        return arenas.values();
    }

    /** L'arène de la partie en cours (tenue par le GameManager), null hors partie. */
    public Arena getActiveArena() {
        return plugin.getGameManager() != null ? plugin.getGameManager().getActiveArena() : null;
    }

    /**
     * Sets the zone at the admin's current position, saves and confirms in chat.
     * zoneIndex is 0-based (0 = A, 1 = B, 2 = C).
     */
    public void setZoneAtPlayer(Player player, Arena arena, int zoneIndex) {
        if (zoneIndex < 0 || zoneIndex > 2) {
            player.sendMessage("§cUsage: /vc arena setzone <name> <1|2|3>");
            return;
        }
        arena.setZone(zoneIndex, player.getLocation());
        saveToFile();
        player.sendMessage("§a✔ Zone §e" + arena.getZoneName(zoneIndex)
                + " §aset for §e" + arena.getName() + " §a!");
    }

    /** Saves, then forgets the arenas (plugin shutdown). */
    public void cleanup() {
        saveToFile();
        arenas.clear();
    }

    // ── Fichier ───────────────────────────────────────────────────────────────

    public void saveToFile() {
        YamlConfiguration yaml = new YamlConfiguration();
        for (Map.Entry<String, Arena> e : arenas.entrySet()) {
            Arena a = e.getValue();
            String path = "arenas." + e.getKey();
            yaml.set(path + ".name", a.getName());
            yaml.set(path + ".spawns.attackers", serializeLocations(a.getAttackerSpawns()));
            yaml.set(path + ".spawns.defenders", serializeLocations(a.getDefenderSpawns()));
            for (int i = 0; i < 3; i++) {
                Location z = a.getZone(i);
                if (z != null) yaml.set(path + ".zones." + a.getZoneName(i), serializeLocation(z));
            }
        }
        try {
            plugin.getDataFolder().mkdirs();
            yaml.save(file);
        } catch (IOException ex) {
            plugin.getLogger().log(Level.SEVERE, "[ArenaManager] Could not save arenas.yml", ex);
        }
    }

    private void loadFromFile() {
        if (!file.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection root = yaml.getConfigurationSection("arenas");
        if (root == null) return;
        for (String key : root.getKeys(false)) {
            ConfigurationSection sec = root.getConfigurationSection(key);
            if (sec == null) continue;
            Arena a = new Arena(sec.getString("name", key));
            for (Object raw : listOf(sec, "spawns.attackers")) {
                Location l = parseLocation(raw);
                if (l != null) a.addAttackerSpawn(l);
            }
            for (Object raw : listOf(sec, "spawns.defenders")) {
                Location l = parseLocation(raw);
                if (l != null) a.addDefenderSpawn(l);
            }
            for (int i = 0; i < 3; i++) {
                Location z = parseLocation(sec.get("zones." + a.getZoneName(i)));
                if (z != null) a.setZone(i, z);
            }
            arenas.put(key.toLowerCase(), a);
        }
        plugin.getLogger().info("[ArenaManager] " + arenas.size() + " arena(s) loaded.");
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private List<Map<String, Object>> serializeLocations(List<Location> locs) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Location loc : locs) list.add(serializeLocation(loc));
        return list;
    }

    private Map<String, Object> serializeLocation(Location loc) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("world", loc.getWorld() != null ? loc.getWorld().getName() : null);
        map.put("x",     loc.getX());
        map.put("y",     loc.getY());
        map.put("z",     loc.getZ());
        map.put("yaw",   (double) loc.getYaw());
        map.put("pitch", (double) loc.getPitch());
        return map;
    }

    /** Reads a location written as a map (inside a list) or as a section (zones). */
    private Location parseLocation(Object raw) {
        Map<?, ?> map;
        if (raw instanceof ConfigurationSection cs) map = cs.getValues(false);
        else if (raw instanceof Map<?, ?> m) map = m;
        else return null;
        Object worldName = map.get("world");
        World world = worldName != null ? Bukkit.getWorld(worldName.toString()) : null;
        return new Location(world, num(map.get("x")), num(map.get("y")), num(map.get("z")),
                (float) num(map.get("yaw")), (float) num(map.get("pitch")));
    }

    private List<?> listOf(ConfigurationSection sec, String key) {
        List<?> raw = sec.getList(key);
        return raw != null ? raw : List.of();
    }

    private double num(Object val) {
        return val instanceof Number n ? n.doubleValue() : 0;
    }
}
