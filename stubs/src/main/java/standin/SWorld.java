// Stand-in server (not the real Paper server): part of the stand-in that loads plugins and runs a console.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;

/** A flat world: stone below y 64, air above, blocks that plugins set are kept. */
public class SWorld implements World {
    static final int MIN_Y = -64;
    final StandinServer s;
    final String name;
    final List<SEntity> entities = new ArrayList<>();
    private final Map<Long, Material> blocks = new HashMap<>();
    private final Location spawn;

    public SWorld(StandinServer s, String name) {
        this.s = s;
        this.name = name;
        spawn = new Location(this, 0.5, 64, 0.5);
    }

    private static long key(int x, int y, int z) { return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF); }

    Material typeAt(int x, int y, int z) {
        Material m = blocks.get(key(x, y, z));
        return m != null ? m : y < 64 && y >= MIN_Y ? Material.STONE : Material.AIR;
    }

    public String getName() { return name; }
    public Location getSpawnLocation() { return spawn.clone(); }
    public Block getBlockAt(int x, int y, int z) { return new SBlock(this, x, y, z); }
    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (SPlayer p : s.players()) if (p.getWorld() == this) list.add(p);
        return list;
    }

    List<Entity> getEntities() {
        List<Entity> list = new ArrayList<>(getPlayers());
        list.addAll(entities);
        return list;
    }

    /** Entities whose box meets the box of half sizes x y z around the location. */
    public Collection<Entity> getNearbyEntities(Location l, double x, double y, double z) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : getEntities()) {
            SEntity se = (SEntity) e;
            Location p = se.loc;
            double w = se.halfWidth();
            if (Math.abs(p.getX() - l.getX()) <= x + w && Math.abs(p.getZ() - l.getZ()) <= z + w
                    && p.getY() <= l.getY() + y && p.getY() + se.height() >= l.getY() - y) list.add(e);
        }
        return list;
    }

    /** Spawns an entity, kept in the world until removed. */
    public Entity spawnEntity(Location l, EntityType type) {
        Location at = new Location(this, l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
        SEntity e = switch (type) {
            case SNOWBALL -> new SEntity.Thrown(at);
            case ARROW -> new SEntity.Shot(at);
            case BLOCK_DISPLAY -> new SEntity.Display(at);
            default -> throw new IllegalArgumentException("Cannot spawn an entity for " + type);
        };
        entities.add(e);
        return e;
    }

    /** One tick: each projectile in flight moves along its velocity. */
    void tick() {
        for (SEntity e : new ArrayList<>(entities)) if (e instanceof Projectile pr && !e.dead) e.fly(pr.getShooter());
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) { }

    /** Explosions are shown only: no block breaks, nobody is hurt. */
    public boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks) { return true; }

    public void spawnParticle(Particle particle, Location location, int count, double ox, double oy, double oz, double extra) { particle(particle, null); }
    public <T> void spawnParticle(Particle particle, Location location, int count, double ox, double oy, double oz, double extra, T data) { particle(particle, data); }

    /** Particles show nothing, but the data must fit the particle, as on the server. */
    static void particle(Particle particle, Object data) {
        Class<?> type = particle.getDataType();
        if (data == null ? type != Void.class : !type.isInstance(data))
            throw new IllegalArgumentException("Particle " + particle + " needs data of " + type.getSimpleName() + ", got " + data);
    }

    @Override
    public String toString() { return "SWorld{name=" + name + "}"; }

    /** A position in a world; its type is read from and written to the world. */
    static final class SBlock implements Block {
        final SWorld w;
        final int x, y, z;

        SBlock(SWorld w, int x, int y, int z) { this.w = w; this.x = x; this.y = y; this.z = z; }

        public Material getType() { return w.typeAt(x, y, z); }

        public void setType(Material type) {
            if (!type.isBlock()) throw new IllegalArgumentException(type + " is not a block");
            w.blocks.put(key(x, y, z), type);
        }

        public BlockData getBlockData() { return getType().createBlockData(); }
        public void setBlockData(BlockData data) { setType(data.getMaterial()); }
        public Location getLocation() { return new Location(w, x, y, z); }
        public boolean isPassable() { return !getType().isSolid(); }
        @Override public boolean equals(Object o) { return o instanceof SBlock b && b.w == w && b.x == x && b.y == y && b.z == z; }
        @Override public int hashCode() { return Objects.hash(w.name, x, y, z); }
        @Override public String toString() { return "SBlock{" + w.name + " " + x + "," + y + "," + z + " " + getType() + "}"; }
    }
}
