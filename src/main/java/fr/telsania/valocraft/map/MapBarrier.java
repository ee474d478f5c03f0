package fr.telsania.valocraft.map;

import fr.telsania.valocraft.ValoCraft;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.scheduler.BukkitTask;

/**
 * Represents a map barrier: a box between two corners that is filled with a wall while active.
 *
 * Barrier types:
 * - INVISIBLE_BARRIER : invisible wall (BARRIER blocks).
 * - GLASS_BARRIER     : glass wall.
 * - ONE_WAY_BARRIER   : no blocks; while active, BarrierListener stops attackers from stepping
 *                       into the box, defenders walk through.
 * - TEMPORARY_BARRIER : invisible wall, meant to be given a duration.
 *
 * A duration above 0 takes the barrier down by itself after that many seconds.
 */
public class MapBarrier {

    public enum BarrierType {
        INVISIBLE_BARRIER,
        GLASS_BARRIER,
        ONE_WAY_BARRIER,
        TEMPORARY_BARRIER
    }

    private final String      id;
    private final BarrierType type;
    private final Location    start;
    private final Location    end;
    private final int         durationSeconds;

    private boolean    active;
    private BukkitTask expiryTask;

    /** Blocs d'origine remplacés par le mur, remis en place à la désactivation. */
    private final Map<Location, BlockData> replaced = new LinkedHashMap<>();

    // ─── Constructeur ─────────────────────────────────────────────────────────

    public MapBarrier(String id, BarrierType type, Location start, Location end, int durationSeconds) {
        this.id              = id;
        this.type            = type;
        // Corners are cloned here and in the getters, as MapZone does with its center.
        this.start           = start.clone();
        this.end             = end.clone();
        this.durationSeconds = durationSeconds;
    }

    // ─── Activation ───────────────────────────────────────────────────────────

    /**
     * Raises the wall. The plugin is only used for the timer of a barrier with a duration.
     */
    public void activate(ValoCraft plugin) {
        if (active) return;
        World world = start.getWorld();
        // A map whose world was not loaded at load time has corners without a world: nothing to build.
        if (world == null) return;

        Material wall = wallMaterial();
        if (wall != null) {
            for (int x = minX(); x <= maxX(); x++) {
                for (int y = minY(); y <= maxY(); y++) {
                    for (int z = minZ(); z <= maxZ(); z++) {
                        Block block = world.getBlockAt(x, y, z);
                        replaced.put(block.getLocation(), block.getBlockData());
                        block.setType(wall);
                    }
                }
            }
        }
        active = true;

        if (durationSeconds > 0) {
            // La barrière tombe d'elle-même après sa durée
            expiryTask = plugin.getServer().getScheduler().runTaskLater(plugin, this::deactivate, durationSeconds * 20L);
        }
    }

    /** Takes the wall down and puts back the blocks that were there. */
    public void deactivate() {
        if (expiryTask != null) {
            expiryTask.cancel();
            expiryTask = null;
        }
        for (Map.Entry<Location, BlockData> e : replaced.entrySet()) {
            e.getKey().getBlock().setBlockData(e.getValue());
        }
        replaced.clear();
        active = false;
    }

    /** Block material of the wall, or null for a barrier that places no blocks. */
    private Material wallMaterial() {
        return switch (type) {
            case GLASS_BARRIER   -> Material.GLASS;
            case ONE_WAY_BARRIER -> null;
            default              -> Material.BARRIER;
        };
    }

    /**
     * True if the position is inside the box (whole blocks, both corners included).
     */
    public boolean contains(Location loc) {
        if (loc == null || loc.getWorld() == null || start.getWorld() == null) return false;
        if (!start.getWorld().getName().equals(loc.getWorld().getName())) return false;
        return loc.getBlockX() >= minX() && loc.getBlockX() <= maxX()
                && loc.getBlockY() >= minY() && loc.getBlockY() <= maxY()
                && loc.getBlockZ() >= minZ() && loc.getBlockZ() <= maxZ();
    }

    private int minX() { return Math.min(start.getBlockX(), end.getBlockX()); }
    private int maxX() { return Math.max(start.getBlockX(), end.getBlockX()); }
    private int minY() { return Math.min(start.getBlockY(), end.getBlockY()); }
    private int maxY() { return Math.max(start.getBlockY(), end.getBlockY()); }
    private int minZ() { return Math.min(start.getBlockZ(), end.getBlockZ()); }
    private int maxZ() { return Math.max(start.getBlockZ(), end.getBlockZ()); }

    // ─── Getters ──────────────────────────────────────────────────────────────

    public String      getId()              { return id; }
    public BarrierType getType()            { return type; }
    public Location    getStart()           { return start.clone(); }
    public Location    getEnd()             { return end.clone(); }
    public int         getDurationSeconds() { return durationSeconds; }
    public boolean     isActive()           { return active; }
}
