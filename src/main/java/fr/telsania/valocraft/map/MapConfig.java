/*
 * Keeps one in-memory YAML tree for maps.yml in the plugin data folder. The constructor reads it
 * once and reload() swaps it for a new one. loadAllMaps() turns each key under "maps" into a
 * MapData, reading spawns, zones and barriers through helpers that skip malformed entries.
 * saveMap() and deleteMap() edit the tree, then write all of it back to disk. A reload changes
 * only the tree, so loadAllMaps() must run again before new contents reach any MapData, and a save
 * after a reload writes the reloaded tree.
 */
package fr.telsania.valocraft.map;

import fr.telsania.valocraft.ValoCraft;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Persists and loads maps from maps.yml in the plugin data folder.
 *
 * Structure du fichier :
 * <pre>
 * maps:
 *   mon_arene:
 *     display_name: "Mon Arène"
 *     world: "world"
 *     spawns:
 *       attackers:
 *         - {x: 10, y: 64, z: 20, yaw: 0.0, pitch: 0.0}
 *       defenders:
 *         - {x: 50, y: 64, z: 20, yaw: 180.0, pitch: 0.0}
 *     zones:
 *       spike_a:   { type: SPIKE_SITE_A, cx: 30, cy: 64, cz: 30, radius: 8.0, plant_radius: 4.0 }
 *     barriers:
 *       door_1:    { type: INVISIBLE_BARRIER, sx: 25, sy: 64, sz: 20, ex: 25, ey: 67, ez: 22, duration: 45 }
 * </pre>
 */

public class MapConfig {

    private final ValoCraft plugin;
    /**
     * Set once by loadFile(); reload() and save() both use this same path.
     */
    private File mapsFile;
    /**
     * Every load and save goes through this tree; reload() replaces the whole object rather than
     * editing it.
     */
    private FileConfiguration mapsConfig;

    /**
     * Loads at once, so loadAllMaps() can be called right after construction.
     */
    public MapConfig(ValoCraft plugin) {
        this.plugin = plugin;
        loadFile();
    }

    // ── Initialisation ────────────────────────────────────────────────────────

    private void loadFile() {
        mapsFile = new File(plugin.getDataFolder(), "maps.yml");
        if (!mapsFile.exists()) {
            // The folder must exist first, because createNewFile() throws IOException when the
            // parent directory is missing.
            plugin.getDataFolder().mkdirs();
            try { mapsFile.createNewFile(); }
            catch (IOException e) {
                // A failure here is only logged; loading still goes ahead below.
                plugin.getLogger().log(Level.SEVERE, "[MapConfig] Could not create maps.yml", e);
            }
        }
        mapsConfig = YamlConfiguration.loadConfiguration(mapsFile);
    }

    /** Reloads maps.yml from disk. Returns false if an error occurred. */
    public boolean reload() {
        // The new config is assigned only if loading returns normally, so a thrown error (a YAML
        // syntax error included) leaves the previous in-memory config in place. A missing file
        // reads as empty.
        try {
            YamlConfiguration config = new YamlConfiguration();
            if (mapsFile.exists()) config.load(mapsFile);
            mapsConfig = config;
            return true;
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "[MapConfig] Error while reloading maps.yml", e);
            return false;
        }
    }

    /**
     * Writes the whole tree, not only the map that changed, so any other edits held in the tree
     * are written too. An IOException is logged and not passed on, so callers cannot tell the
     * write failed.
     */
    private void save() {
        try {
            mapsConfig.save(mapsFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "[MapConfig] Could not save arenas.yml", e);
        }
    }

    // ── Chargement ────────────────────────────────────────────────────────────

    /**
     * Loads all maps defined in maps.yml.
     * @return List of successfully loaded MapData (invalid entries are skipped with a warning).
     */
    public List<MapData> loadAllMaps() {
        List<MapData> maps = new ArrayList<>();
        ConfigurationSection mapsSection = mapsConfig.getConfigurationSection("maps");
        // A file with no "maps" key, such as the empty one created on first start, gives an empty
        // list.
        if (mapsSection == null) return maps;

        // getKeys(false) returns only the direct children, that is the map ids, not their nested
        // keys.
        for (String mapId : mapsSection.getKeys(false)) {
            try {
                // A map id whose value is not a section gives null here, so loadMap returns null
                // and the entry is dropped without a warning.
                MapData data = loadMap(mapId, mapsSection.getConfigurationSection(mapId));
                if (data != null) maps.add(data);
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING,
                        "[MapConfig] Error while loading map '" + mapId + "'", e);
            }
        }

        plugin.getLogger().info("[MapConfig] " + maps.size() + " map(s) loaded.");
        return maps;
    }

    private MapData loadMap(String mapId, ConfigurationSection sec) {
        if (sec == null) return null;

        // Both names fall back to the key, so an entry named arena1 with no world key uses a world
        // named arena1.
        String displayName = sec.getString("display_name", mapId);
        String worldName   = sec.getString("world", mapId);
        // MapData lowercases the id, so a key written as Bind is held as bind.
        MapData data = new MapData(mapId, displayName, worldName);

        // Résoudre le monde (peut être null si le monde n'est pas encore chargé)
        World world = plugin.getServer().getWorld(worldName);

        // Each loader returns at once when its section is missing, so a map with no zones or
        // barriers still loads. When world is null, every location built below has no world, and
        // MapZone.contains() then returns false for it.
        loadSpawns(data, sec.getConfigurationSection("spawns"), world, worldName);
        loadZones(data, sec.getConfigurationSection("zones"), world, worldName);
        loadBarriers(data, sec.getConfigurationSection("barriers"), world, worldName);

        return data;
    }

    private void loadSpawns(MapData data, ConfigurationSection sec, World world, String worldName) {
        if (sec == null) return;
        // Entries keep their list order, which is the index used when spawns are looked up by
        // number; entries parseLocation cannot read are dropped.
        for (Object raw : getList(sec, "attackers")) {
            Location loc = parseLocation(raw, world, worldName);
            if (loc != null) data.addAttackerSpawn(loc);
        }
        for (Object raw : getList(sec, "defenders")) {
            Location loc = parseLocation(raw, world, worldName);
            if (loc != null) data.addDefenderSpawn(loc);
        }
    }

    private void loadZones(MapData data, ConfigurationSection sec, World world, String worldName) {
        if (sec == null) return;
        for (String key : sec.getKeys(false)) {
            ConfigurationSection z = sec.getConfigurationSection(key);
            if (z == null) continue;
            try {
                // A zone without a type becomes a buy zone; the upper-casing lets spike_site_a
                // match SPIKE_SITE_A.
                String typeStr = z.getString("type", "BUY_ZONE");
                // An unknown name makes valueOf throw IllegalArgumentException, caught below so
                // only this zone is skipped.
                MapZone.ZoneType type = MapZone.ZoneType.valueOf(typeStr.toUpperCase());
                Location center = locationFromSection(z, "cx", "cy", "cz", world, worldName);
                if (center == null) continue;

                // Radius 8.0 with no plant_radius gives a plant radius of 4.0; with neither key
                // the zone gets 10.0 and 5.0.
                double radius      = z.getDouble("radius", 10.0);
                double plantRadius = z.getDouble("plant_radius", radius / 2.0);
                // The MapZone constructor rejects a radius of zero or less with
                // IllegalArgumentException, which the same handler logs with the invalid-type
                // message, skipping the zone.
                data.addZone(new MapZone(key, type, center, radius, plantRadius));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("[MapConfig] Invalid zone type for '" + key + "': " + e.getMessage());
            }
        }
    }

    private void loadBarriers(MapData data, ConfigurationSection sec, World world, String worldName) {
        if (sec == null) return;
        for (String key : sec.getKeys(false)) {
            ConfigurationSection b = sec.getConfigurationSection(key);
            if (b == null) continue;
            try {
                // A barrier without a type defaults to INVISIBLE_BARRIER, with the same
                // case-insensitive matching as zones.
                String typeStr = b.getString("type", "INVISIBLE_BARRIER");
                MapBarrier.BarrierType type = MapBarrier.BarrierType.valueOf(typeStr.toUpperCase());
                Location start = locationFromSection(b, "sx", "sy", "sz", world, worldName);
                Location end   = locationFromSection(b, "ex", "ey", "ez", world, worldName);
                if (start == null || end == null) continue;

                // A missing duration reads as 0.
                int duration = b.getInt("duration", 0);
                data.addBarrier(new MapBarrier(key, type, start, end, duration));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("[MapConfig] Invalid barrier type for '" + key + "': " + e.getMessage());
            }
        }
    }

    // ── Sauvegarde ────────────────────────────────────────────────────────────

    /**
     * Saves (or overwrites) a map in maps.yml.
     * Existing zones and barriers are replaced entirely.
     */
    public void saveMap(MapData data) {
        if (data == null) return;

        // getId() is already lowercase, so this path matches the one deleteMap() builds.
        String path = "maps." + data.getId();

        mapsConfig.set(path + ".display_name", data.getDisplayName());
        mapsConfig.set(path + ".world",         data.getWorldName());

        // Spawns
        mapsConfig.set(path + ".spawns.attackers", serializeLocations(data.getAttackerSpawns()));
        mapsConfig.set(path + ".spawns.defenders", serializeLocations(data.getDefenderSpawns()));

        // Zones — on efface et on réécrit
        ConfigurationSection zonesSection = mapsConfig.createSection(path + ".zones");
        for (MapZone zone : data.getZones()) {
            ConfigurationSection zs = zonesSection.createSection(zone.getId());
            zs.set("type",         zone.getType().name());
            // Only coordinates are stored, no world; on load every zone takes the map's world.
            zs.set("cx",           zone.getCenter().getX());
            zs.set("cy",           zone.getCenter().getY());
            zs.set("cz",           zone.getCenter().getZ());
            zs.set("radius",       zone.getRadius());
            zs.set("plant_radius", zone.getPlantRadius());
        }

        // Barrières
        var barriersSection = mapsConfig.createSection(path + ".barriers");
        for (var barrier : data.getBarriers()) {
            var bs = barriersSection.createSection(barrier.getId());
            bs.set("type",     barrier.getType().name());
            bs.set("sx",       barrier.getStart().getX());
            bs.set("sy",       barrier.getStart().getY());
            bs.set("sz",       barrier.getStart().getZ());
            bs.set("ex",       barrier.getEnd().getX());
            bs.set("ey",       barrier.getEnd().getY());
            bs.set("ez",       barrier.getEnd().getZ());
            bs.set("duration", barrier.getDurationSeconds());
        }

        save();
    }

    // ── Suppression ───────────────────────────────────────────────────────────

    public void deleteMap(String mapId) {
        // A null or blank id leaves the file untouched and skips the save.
        if (mapId == null || mapId.isBlank()) {
            // mapId invalide: rien à supprimer.
        } else {
            // Setting a path to null removes the key and everything under it.
            mapsConfig.set("maps." + mapId.toLowerCase(), null);
            save();
        }
    }

    // ── Helpers internes ──────────────────────────────────────────────────────

    private Location parseLocation(Object raw, World world, String worldName) {
        // Two entry shapes are read: a section object and a plain map, which is what
        // serializeLocations writes. Missing values default to x 0, y 64, z 0 and yaw and pitch 0;
        // any other entry type gives null.
        if (raw instanceof MemorySection) {
            MemorySection ms = (MemorySection) raw;
            double x = ms.getDouble("x", 0);
            double y = ms.getDouble("y", 64);
            double z = ms.getDouble("z", 0);
            float  yaw   = (float) ms.getDouble("yaw", 0);
            float  pitch = (float) ms.getDouble("pitch", 0);
            return new Location(world, x, y, z, yaw, pitch);
        } else if (raw instanceof Map<?, ?> map) {
            double x = toDouble(map.get("x"), 0);
            double y = toDouble(map.get("y"), 64);
            double z = toDouble(map.get("z"), 0);
            float  yaw   = (float) toDouble(map.get("yaw"), 0);
            float  pitch = (float) toDouble(map.get("pitch"), 0);
            return new Location(world, x, y, z, yaw, pitch);
        }
        return null;
    }

    /**
     * Unlike parseLocation, yaw and pitch are not read, and missing coordinates default to 0, 64
     * and 0. The result is null only for a null section, which the callers already rule out.
     */
    private Location locationFromSection(ConfigurationSection sec,
                                          String xKey, String yKey, String zKey,
                                          World world, String worldName) {
        if (sec == null) return null;
        double x = sec.getDouble(xKey, 0);
        double y = sec.getDouble(yKey, 64);
        double z = sec.getDouble(zKey, 0);
        return new Location(world, x, y, z);
    }

    private List<Map<String, Object>> serializeLocations(List<Location> locs) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Location loc : locs) {
            // LinkedHashMap keeps the keys in x, y, z, yaw, pitch order in the written file.
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("x",     loc.getX());
            map.put("y",     loc.getY());
            map.put("z",     loc.getZ());
            map.put("yaw",   (double) loc.getYaw());
            // Yaw and pitch are widened from float to double; parseLocation casts them back.
            map.put("pitch", (double) loc.getPitch());
            list.add(map);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private List<Object> getList(ConfigurationSection sec, String key) {
        List<?> raw = sec.getList(key);
        // A missing key or a non-list value gives null from getList, replaced by an empty list so
        // the spawn loops run zero times. The unchecked cast is harmless because elements are only
        // read as Object.
        return raw != null ? (List<Object>) raw : new ArrayList<>();
    }

    private double toDouble(Object val, double def) {
        // Any non-Number value, null included, returns the default.
        if (val instanceof Number) return ((Number) val).doubleValue();
        return def;
    }
}
