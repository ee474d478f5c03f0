/*
 * Holds one map's lowercase id, its display and world names, ordered attacker and defender spawn
 * lists, zones and barriers. MapConfig fills it while loading and reads it back through the
 * getters when saving. Add methods ignore null, spawns are copied on entry, and the list getters
 * give read-only views. isPlayable() checks the minimum a game needs, and toArena() copies spawns
 * and the first spike site centers into an Arena.
 */
package fr.telsania.valocraft.map;

import fr.telsania.valocraft.arena.Arena;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;

/**
 * Represents a playable map in the plugin.
 *
 * A map aggregates everything needed to run a game:
 * - Attacker and defender spawns
 * - Zones (buy zone, spike sites)
 * - Barriers
 *
 * It is loaded from maps.yml by MapConfig.
 */
public class MapData {

    // ── Identifiant ──────────────────────────────────────────────────────────
    private final String id;           // ex: "bind"
    /**
     * Never null: the constructor falls back to the id as passed, the setter to the stored
     * lowercase id, so a map created as Bind with no display name shows Bind, but after
     * setDisplayName(null) shows bind.
     */
    private String       displayName;  // ex: "Bind"
    /**
     * The constructor falls back to the id for a null name but accepts a blank one; only
     * setWorldName() rejects blanks.
     */
    private String       worldName;    // nom du monde Minecraft

    // ── Spawns ───────────────────────────────────────────────────────────────
    private final List<Location> attackerSpawns = new ArrayList<>();
    /**
     * List order is the spawn index used by MapSystem's spawn lookups.
     */
    private final List<Location> defenderSpawns = new ArrayList<>();

    // ── Zones & Barriers ─────────────────────────────────────────────────────
    private final List<MapZone>    zones    = new ArrayList<>();
    private final List<MapBarrier> barriers = new ArrayList<>();

    // ── Constructeur ─────────────────────────────────────────────────────────

    public MapData(String id, String displayName, String worldName) {
        if (id == null || id.isBlank()) throw new IllegalArgumentException("Map id cannot be empty.");
        // Lowercasing here matches the lowercased keys MapSystem and MapConfig use for lookups and
        // paths.
        this.id          = id.toLowerCase();
        this.displayName = displayName != null ? displayName : id;
        this.worldName   = worldName   != null ? worldName   : id;
    }

    // ── Spawns ────────────────────────────────────────────────────────────────

    public void addAttackerSpawn(Location loc) {
        // The clone keeps later changes to the caller's Location from moving the stored spawn.
        if (loc != null) attackerSpawns.add(loc.clone());
    }

    public void addDefenderSpawn(Location loc) {
        if (loc != null) defenderSpawns.add(loc.clone());
    }

    public void clearAttackerSpawns() { attackerSpawns.clear(); }
    public void clearDefenderSpawns() { defenderSpawns.clear(); }

    // ── Zones ─────────────────────────────────────────────────────────────────

    public void addZone(MapZone zone) {
        // Zones are stored as given, and ids are not checked, so two zones may share an id.
        if (zone != null) zones.add(zone);
    }

    public boolean removeZone(String zoneId) {
        // Removes every zone whose id matches ignoring case, and returns true if at least one was
        // removed.
        return zones.removeIf(z -> z.getId().equalsIgnoreCase(zoneId));
    }

    /**
     * Retourne la zone du type donné qui contient la position, ou null.
     */
    public MapZone getZoneAt(Location loc, MapZone.ZoneType type) {
        if (loc == null) return null;
        // Zones are checked in the order they were added, so where zones of one type overlap, the
        // earliest is returned.
        for (MapZone zone : zones) {
            if (zone.getType() == type && zone.contains(loc)) {
                return zone;
            }
        }
        return null;
    }

    public List<MapZone> getZonesByType(MapZone.ZoneType type) {
        return zones.stream()
                .filter(z -> z.getType() == type)
                .toList();
    }

    // ── Barrières ─────────────────────────────────────────────────────────────

    public void addBarrier(MapBarrier barrier) {
        if (barrier != null) barriers.add(barrier);
    }

    public boolean removeBarrier(String barrierId) {
        // As with zones, every barrier with a matching id is removed, case ignored.
        return barriers.removeIf(b -> b.getId().equalsIgnoreCase(barrierId));
    }

    // ── Validation ───────────────────────────────────────────────────────────

    public boolean isPlayable() {
        // Needs at least one spawn per side, a non-blank world name and at least one site A or
        // site B zone; whether the world is loaded is not checked.
        return !attackerSpawns.isEmpty()
                && !defenderSpawns.isEmpty()
                && worldName != null && !worldName.isBlank()
                && (hasSpikesite(MapZone.ZoneType.SPIKE_SITE_A)
                        || hasSpikesite(MapZone.ZoneType.SPIKE_SITE_B));
    }

    private boolean hasSpikesite(MapZone.ZoneType type) {
        return zones.stream().anyMatch(z -> z.getType() == type);
    }

    // ── Getters / Setters ────────────────────────────────────────────────────

    public String getId()          { return id; }
    public String getDisplayName() { return displayName; }
    public String getWorldName()   { return worldName; }

    public void setDisplayName(String displayName) {
        this.displayName = displayName != null ? displayName : id;
    }

    public void setWorldName(String worldName) {
        if (worldName == null || worldName.isBlank()) {
            throw new IllegalArgumentException("World name cannot be empty.");
        }
        this.worldName = worldName;
    }

    /**
     * These are live read-only views: they show later additions, but the Location objects inside
     * are the stored ones, so changing one moves the spawn.
     */
    public List<Location>  getAttackerSpawns() { return Collections.unmodifiableList(attackerSpawns); }
    public List<Location>  getDefenderSpawns() { return Collections.unmodifiableList(defenderSpawns); }
    public List<MapZone>   getZones()          { return Collections.unmodifiableList(zones); }
    public List<MapBarrier> getBarriers()      { return Collections.unmodifiableList(barriers); }

    // ── Conversion vers Arena ─────────────────────────────────────────────────

    /**
     * Converts this map to an {@link Arena}. Spike zones are retrieved directly
     * from the zones list of this MapData.
     */
    public Arena toArena() {
        Arena arena = new Arena(id);

        // Spawns are passed in list order.
        for (Location l : attackerSpawns) arena.addAttackerSpawn(l);
        for (Location l : defenderSpawns) arena.addDefenderSpawn(l);

        List<MapZone> siteA = getZonesByType(MapZone.ZoneType.SPIKE_SITE_A);
        // Only the first zone of each site type, by insertion order, is used, and only its center;
        // radii and any further zones of that type are not passed on.
        if (!siteA.isEmpty()) arena.setZone(0, siteA.get(0).getCenter());

        List<MapZone> siteB = getZonesByType(MapZone.ZoneType.SPIKE_SITE_B);
        if (!siteB.isEmpty()) arena.setZone(1, siteB.get(0).getCenter());

        return arena;
    }

    @Override
    public String toString() {
        return String.format("MapData{id='%s', world='%s', attackerSpawns=%d, defenderSpawns=%d, zones=%d, barriers=%d}",
                id, worldName, attackerSpawns.size(), defenderSpawns.size(), zones.size(), barriers.size());
    }
}
