package fr.telsania.valocraft.map;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Represents a cylindrical zone in the world map.
 *
 * Zone types:
 * - SPAWN_ATTACKERS : spawn area for attackers.
 * - SPAWN_DEFENDERS : spawn area for defenders.
 * - SPIKE_SITE_A / B: spike site zones.
 * - MID_AREA        : middle zone.
 * - BUY_ZONE        : buy area.
 * - SAFE_ZONE       : safe area.
 *
 * The zone is defined by a center, a radius, and a plant_radius (for spike sites).
 */
public class MapZone {

    public enum ZoneType {
        SPAWN_ATTACKERS,
        SPAWN_DEFENDERS,
        SPIKE_SITE_A,
        SPIKE_SITE_B,
        MID_AREA,
        BUY_ZONE,
        SAFE_ZONE
    }

    private final String   id;
    private final ZoneType type;
    private Location center;
    private double   radius;
    private double   plantRadius;

    // ─── Constructeurs ────────────────────────────────────────────────────────

    public MapZone(String id, ZoneType type, Location center, double radius) {
        // plantRadius defaults to half the radius, so radius 8 gives 4.
        this(id, type, center, radius, radius / 2.0);
    }

    public MapZone(String id, ZoneType type, Location center, double radius, double plantRadius) {
        if (id == null || id.isBlank()) throw new IllegalArgumentException("Zone id cannot be empty.");
        if (type == null) throw new IllegalArgumentException("Zone type cannot be null.");
        if (center == null) throw new IllegalArgumentException("Zone center cannot be null.");
        if (radius <= 0) throw new IllegalArgumentException("Radius must be positive.");

        this.id          = id;
        this.type        = type;
        // The center is cloned here and in getCenter, so outside code cannot move the zone.
        this.center      = center.clone();
        this.radius      = radius;
        this.plantRadius = plantRadius;
    }

    // ─── Logique spatiale ────────────────────────────────────────────────────

    /**
     * Returns true if the position is inside the zone.
     * The Y-axis is ignored (the check is cylindrical rather than spherical).
     */
    public boolean contains(Location loc) {
        if (loc == null) return false;
        if (!isSameWorld(loc.getWorld())) return false;
        // Comparing squared distances avoids a square root. Example: center (0,64,0), radius 8,
        // position (6,100,5) gives 6²+5² = 61 ≤ 64, so it is inside despite the height gap.
        // Against plant radius 4, 61 > 16, so it is outside the plant area.
        return center.distanceSquared(flatLocation(loc)) <= radius * radius;
    }

    /**
     * Returns true if the position is within the plant area of the zone.
     */
    public boolean isInPlantZone(Location loc) {
        if (loc == null) return false;
        if (!isSameWorld(loc.getWorld())) return false;
        return center.distanceSquared(flatLocation(loc)) <= plantRadius * plantRadius;
    }

    /**
     * Uses the center's world so that both points share one world for distanceSquared, which
     * Bukkit rejects across different worlds.
     */
    private Location flatLocation(Location loc) {
        // Projette la position à la hauteur du centre pour ignorer l'axe Y
        return new Location(center.getWorld(), loc.getX(), center.getY(), loc.getZ());
    }

    private boolean isSameWorld(World world) {
        // Worlds are compared by name. A null world on either side never matches, so a zone built
        // without a loaded world contains nothing.
        return world != null && center.getWorld() != null
                && center.getWorld().getName().equals(world.getName());
    }

    // ─── Getters / Setters ───────────────────────────────────────────────────

    public String   getId()          { return id; }
    public ZoneType getType()        { return type; }
    public Location getCenter()      { return center.clone(); }
    public double   getRadius()      { return radius; }
    public double   getPlantRadius() { return plantRadius; }

    public void setCenter(Location center) {
        if (center == null) throw new IllegalArgumentException("Center cannot be null.");
        this.center = center.clone();
    }

    public void setRadius(double radius) {
        if (radius <= 0) throw new IllegalArgumentException("Radius must be positive.");
        this.radius = radius;
    }

    public void setPlantRadius(double plantRadius) {
        if (plantRadius <= 0) throw new IllegalArgumentException("Plant radius must be positive.");
        this.plantRadius = plantRadius;
    }

    @Override
    public String toString() {
        return String.format("MapZone{id='%s', type=%s, center=%s, radius=%.1f}",
                id, type, locationStr(center), radius);
    }

    private String locationStr(Location l) {
        // Coordinates are rounded to whole numbers for display only.
        return String.format("(%.0f,%.0f,%.0f)", l.getX(), l.getY(), l.getZ());
    }
}
