// Stand-in server (not the real Paper server): part of the stand-in that loads plugins and runs a console.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Snowball;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;

/** An entity of the stand-in world: a location, a velocity (only projectiles move along it), metadata. */
public class SEntity implements Entity {
    private static int nextId = 1;
    final int id = nextId++;
    final EntityType type;
    Location loc;
    Vector velocity = new Vector();
    float fallDistance;
    int fireTicks;
    boolean dead, glowing, nameVisible;
    String customName;
    private final Map<String, List<MetadataValue>> metadata = new LinkedHashMap<>();

    SEntity(EntityType type, Location loc) {
        this.type = type;
        this.loc = loc.clone();
    }

    /** Half width and height of the box getNearbyEntities tests. */
    double halfWidth() { return type == EntityType.PLAYER ? 0.3 : type == EntityType.BLOCK_DISPLAY ? 0 : 0.25; }
    double height() { return type == EntityType.PLAYER ? 1.8 : type == EntityType.BLOCK_DISPLAY ? 0 : 0.5; }

    public Location getLocation() { return loc.clone(); }
    public World getWorld() { return loc.getWorld(); }

    public boolean teleport(Location to) {
        World w = to.getWorld() == null ? loc.getWorld() : to.getWorld();
        loc = new Location(w, to.getX(), to.getY(), to.getZ(), to.getYaw(), to.getPitch());
        fallDistance = 0;
        return true;
    }

    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector v) { velocity = v.clone(); }

    /** Feet on the top face of a solid block. */
    public boolean isOnGround() {
        int by = (int) Math.round(loc.getY());
        return Math.abs(loc.getY() - by) < 0.001 && loc.getWorld().getBlockAt(loc.getBlockX(), by - 1, loc.getBlockZ()).getType().isSolid();
    }

    public float getFallDistance() { return fallDistance; }

    /**
     * A projectile's tick: it moves along its velocity, in small steps, until it meets a solid block (an arrow
     * sticks there, anything else breaks) or a player other than its shooter (it breaks).
     */
    void fly(ProjectileSource shooter) {
        if (this instanceof Shot a && a.inGround) return;
        // Projectiles fly in a straight line with no gravity or drag here, while on a real server
        // arrows and snowballs curve down and slow each tick.
        int steps = (int) Math.ceil(velocity.length() / 0.05);
        Vector step = velocity.clone().multiply(1.0 / Math.max(1, steps));
        for (int i = 0; i < steps; i++) {
            Location next = loc.clone().add(step);
            if (next.getBlock().getType().isSolid()) {
                if (this instanceof Shot a) {
                    a.inGround = true;
                    velocity = new Vector();
                } else remove();
                return;
            }
            loc = next;
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 0, 0, 0)) {
                if (e instanceof SPlayer p && p != shooter && !p.dead) {
                    remove();
                    return;
                }
            }
        }
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> list = new ArrayList<>(loc.getWorld().getNearbyEntities(loc, x, y, z));
        list.remove(this);
        return list;
    }

    /**
     * The UUID is built from a fixed high half and the counter id, so the same entities get the
     * same UUIDs on every run, while Bukkit gives entities random UUIDs.
     */
    public UUID getUniqueId() { return new UUID(0x5354414E44494EL, id); }
    public EntityType getType() { return type; }
    public String getName() { return customName != null ? customName : type.name().charAt(0) + type.name().substring(1).toLowerCase().replace('_', ' '); }
    public void setFireTicks(int ticks) { fireTicks = ticks; }

    public void remove() {
        dead = true;
        if (loc.getWorld() instanceof SWorld w) w.entities.remove(this);
    }

    public boolean isDead() { return dead; }
    public boolean isInsideVehicle() { return false; }
    public void setCustomName(String name) { customName = name; }
    public void setCustomNameVisible(boolean flag) { nameVisible = flag; }
    public void setGlowing(boolean flag) { glowing = flag; }

    /** One value per plugin: a new value replaces the one the same plugin set. */
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> list = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        list.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        list.add(value);
    }

    public List<MetadataValue> getMetadata(String key) { return new ArrayList<>(metadata.getOrDefault(key, List.of())); }
    public boolean hasMetadata(String key) { return metadata.containsKey(key); }

    public void removeMetadata(String key, Plugin owningPlugin) {
        List<MetadataValue> list = metadata.get(key);
        if (list != null && list.removeIf(v -> v.getOwningPlugin() == owningPlugin) && list.isEmpty()) metadata.remove(key);
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "{" + type + " #" + id + "}"; }

    static class Thrown extends SEntity implements Snowball {
        ProjectileSource shooter;

        Thrown(Location loc) { super(EntityType.SNOWBALL, loc); }
        public ProjectileSource getShooter() { return shooter; }
        public void setShooter(ProjectileSource source) { shooter = source; }
    }

    static class Shot extends SEntity implements Arrow {
        ProjectileSource shooter;
        PickupStatus pickup = PickupStatus.ALLOWED;
        boolean inGround;

        Shot(Location loc) { super(EntityType.ARROW, loc); }
        /** An arrow is on the ground once it sticks in a block. */
        @Override public boolean isOnGround() { return inGround; }
        public ProjectileSource getShooter() { return shooter; }
        public void setShooter(ProjectileSource source) { shooter = source; }
        public void setPickupStatus(PickupStatus status) { pickup = status; }
    }

    static class Drop extends SEntity implements Item {
        final ItemStack stack;

        Drop(Location loc, ItemStack stack) { super(EntityType.ITEM, loc); this.stack = stack; }
        public ItemStack getItemStack() { return stack.clone(); }
    }

    static class Display extends SEntity implements BlockDisplay {
        Transformation transformation;
        BlockData block;

        Display(Location loc) { super(EntityType.BLOCK_DISPLAY, loc); }
        public void setTransformation(Transformation t) { transformation = t; }
        public void setBlock(BlockData b) { block = b; }
    }
}
