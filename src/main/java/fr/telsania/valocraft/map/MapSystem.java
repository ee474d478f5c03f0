package fr.telsania.valocraft.map;

import fr.telsania.valocraft.ValoCraft;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

/**
 * Main facade for the map system.
 *
 * This class is the single entry point for:
 * - Loading and reloading maps
 * - Creating / deleting maps at runtime
 * - Accessing spawns, zones, and barriers
 *
 * Usage:
 * <pre>
 *   // Charger toutes les maps
 *   mapSystem.loadMaps();
 *
 *   // Récupérer un spawn
 *   Location spawn = mapSystem.getAttackerSpawn("bind", 0);
 *
 *   // Vérifier une zone
 *   if (mapSystem.isInBuyZone("bind", player.getLocation())) {
 *       // le joueur est dans une zone d'achat
 *   }
 * </pre>
 */
public class MapSystem {

    private final ValoCraft plugin;
    private final MapConfig mapConfig;

    /** Cache des maps chargées en mémoire, indexées par leur ID. */
    private final Map<String, MapData> maps = new HashMap<>();

    public MapSystem(ValoCraft plugin) {
        this.plugin    = plugin;
        this.mapConfig = new MapConfig(plugin);
    }

    // ── Chargement ────────────────────────────────────────────────────────────

    /**
     * Charge (ou recharge) toutes les maps depuis maps.yml.
     */
    public void loadMaps() {
        // Clearing first means maps removed from the file also leave the cache. Existing MapData
        // objects are replaced by new instances, not updated in place.
        maps.clear();
        for (MapData data : mapConfig.loadAllMaps()) {
            maps.put(data.getId(), data);
        }
        plugin.getLogger().info("[MapSystem] " + maps.size() + " map(s) loaded.");
    }

    /**
     * Reloads maps from maps.yml.
     * @return true if the reload succeeded.
     */
    public boolean reloadMaps() {
        // The cache is rebuilt only after the file reloads without error. On failure the current
        // maps stay as they are. The raised barriers come down first, as in shutdown(), since the
        // new map objects do not know them, and the barriers of the same ids go up again on the
        // new objects.
        if (!mapConfig.reload()) return false;
        Map<String, List<String>> raised = new HashMap<>();
        for (MapData data : maps.values())
            raised.put(data.getId(), data.getBarriers().stream().filter(MapBarrier::isActive).map(MapBarrier::getId).toList());
        maps.values().forEach(this::deactivateAllBarriers);
        loadMaps();
        for (MapData data : maps.values())
            for (MapBarrier barrier : data.getBarriers())
                if (raised.getOrDefault(data.getId(), List.of()).contains(barrier.getId())) barrier.activate(plugin);
        return true;
    }

    /** Clean shutdown: deactivates active barriers. */
    public void shutdown() {
        // Runs over every cached map, so any barrier that is still active on any of them is turned
        // off.
        for (MapData data : maps.values()) {
            deactivateAllBarriers(data);
        }
        plugin.getLogger().info("[MapSystem] Shutdown: barriers deactivated.");
    }

    // ── CRUD ──────────────────────────────────────────────────────────────────

    /**
     * Créé une nouvelle map vide et la persiste dans maps.yml.
     * @param id          Identifiant unique (ex: "bind")
     * @param displayName Nom affiché (ex: "Bind")
     * @param worldName   Nom du monde Minecraft
     * @return La MapData créée, ou null si une map avec cet ID existe déjà
     */
    public MapData createMap(String id, String displayName, String worldName) {
        // id must not be null. The lower-cased id is both the cache key and the YAML key.
        String key = id.toLowerCase();
        if (maps.containsKey(key)) {
            plugin.getLogger().warning("[MapSystem] A map with id '" + key + "' already exists.");
            return null;
        }
        MapData data = new MapData(key, displayName, worldName);
        // The map is cached before it is saved. A failed save is only logged, so the map still
        // exists in memory.
        maps.put(key, data);
        mapConfig.saveMap(data);
        plugin.getLogger().info("[MapSystem] Map '" + key + "' created.");
        return data;
    }

    /**
     * Deletes a map and removes it from maps.yml.
     * @param id Map identifier.
     * @return true if the map existed and was deleted.
     */
    public boolean deleteMap(String id) {
        String key = id.toLowerCase();
        // The map leaves the cache first, then its barriers are turned off so none stay active
        // after it is gone, and last it is removed from the file.
        MapData data = maps.remove(key);
        if (data == null) return false;

        deactivateAllBarriers(data);
        mapConfig.deleteMap(key);
        plugin.getLogger().info("[MapSystem] Map '" + key + "' deleted.");
        return true;
    }

    /**
     * Saves a modified map to maps.yml.
     * To call after adding zones / barriers / spawns.
     */
    public void saveMap(String id) {
        // MapData mutators change memory only, and this call is what writes those changes to
        // maps.yml.
        MapData data = getMap(id);
        if (data != null) mapConfig.saveMap(data);
    }

    // ── Consultation ──────────────────────────────────────────────────────────

    /**
     * Retrieves a map by its ID.
     * @return MapData, or null if the map does not exist.
     */
    public MapData getMap(String id) {
        // A null id gives null. Other ids match in any case.
        if (id == null) return null;
        return maps.get(id.toLowerCase());
    }

    /** Returns all loaded maps (unmodifiable). */
    public Collection<MapData> getAllMaps() {
        // This is a read-only view of the cache, so it reflects later loads and creations.
        return Collections.unmodifiableCollection(maps.values());
    }

    /** Indique si une map avec cet ID existe. */
    public boolean mapExists(String id) {
        return id != null && maps.containsKey(id.toLowerCase());
    }

    // ── Spawns ────────────────────────────────────────────────────────────────

    /**
     * Returns the attacker spawn point at the given index, or null if the index is out of range.
     */
    public Location getAttackerSpawn(String mapId, int index) {
        MapData data = getMap(mapId);
        if (data == null) return null;
        List<Location> spawns = data.getAttackerSpawns();
        // An unknown map and an out-of-range index both return null. The stored Location is
        // returned, not a copy.
        if (index < 0 || index >= spawns.size()) {
            return null;
        }
        return spawns.get(index);
    }

    /**
     * Returns the defender spawn point at the given index, or null if the index is out of range.
     */
    public Location getDefenderSpawn(String mapId, int index) {
        MapData data = getMap(mapId);
        if (data == null) return null;
        List<Location> spawns = data.getDefenderSpawns();
        if (index < 0 || index >= spawns.size()) {
            return null;
        }
        return spawns.get(index);
    }

    // ── Barriers ──────────────────────────────────────────────────────────────

    /**
     * Activates all inactive barriers in a map.
     */
    public void activateAllBarriers(String mapId) {
        MapData data = getMap(mapId);
        if (data == null) return;
        for (MapBarrier barrier : data.getBarriers()) {
            // Barriers that are already active are skipped, so a second call does not activate any
            // of them again.
            if (!barrier.isActive()) {
                barrier.activate(plugin);
            }
        }
    }

    /**
     * Deactivates all active barriers in a map.
     */
    public void deactivateAllBarriers(String mapId) {
        MapData data = getMap(mapId);
        if (data != null) deactivateAllBarriers(data);
    }

    private void deactivateAllBarriers(MapData data) {
        for (MapBarrier barrier : data.getBarriers()) {
            if (barrier.isActive()) {
                barrier.deactivate();
            }
        }
    }

    // ── Zones ─────────────────────────────────────────────────────────────────

    /**
     * Checks if the position is in a BUY_ZONE.
     */
    public boolean isInBuyZone(String mapId, Location loc) {
        return isInZoneType(mapId, loc, MapZone.ZoneType.BUY_ZONE);
    }

    /**
     * Checks if the position is in a spike/plant zone.
     */
    public boolean isInSpikePlantZone(String mapId, Location loc) {
        MapData data = getMap(mapId);
        if (data == null || loc == null) return false;
        for (MapZone zone : data.getZones()) {
            // Uses the plant radius, not the full zone radius, and accepts either site.
            if ((zone.getType() == MapZone.ZoneType.SPIKE_SITE_A ||
                 zone.getType() == MapZone.ZoneType.SPIKE_SITE_B)
                    && zone.isInPlantZone(loc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the position is in a SAFE_ZONE.
     */
    public boolean isInSafeZone(String mapId, Location loc) {
        return isInZoneType(mapId, loc, MapZone.ZoneType.SAFE_ZONE);
    }

    private boolean isInZoneType(String mapId, Location loc, MapZone.ZoneType type) {
        MapData data = getMap(mapId);
        if (data == null || loc == null) return false;
        return data.getZoneAt(loc, type) != null;
    }

    // ── Accès MapConfig (usage avancé) ────────────────────────────────────────

    public MapConfig getMapConfig() {
        return mapConfig;
    }
}
