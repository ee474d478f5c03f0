// Stand-in server (not the real Paper server): part of the stand-in that loads plugins and runs a console.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;

/** An online player: what it receives is printed as "[Name kind] text". */
public class SPlayer extends SEntity implements Player {
    final StandinServer s;
    final String name;
    final UUID uuid;
    boolean op, sneaking, flying, allowFlight;
    final SInventory.OfPlayer inventory = new SInventory.OfPlayer(this);
    private final SInventory.View crafting = new SInventory.View(new SInventory(this, 5, "Crafting", InventoryType.CRAFTING), this);
    SInventory.View view = crafting;
    double health = 20;
    private final Map<PotionEffectType, Eff> effects = new LinkedHashMap<>();
    GameMode mode = GameMode.SURVIVAL;
    int level, teleports;
    float exp;
    Scoreboard scoreboard;
    SPlayer lastDamager;
    final Set<SBossBar> bossBars = new LinkedHashSet<>();

    /** An effect and the tick it ends at. */
    private record Eff(PotionEffect effect, long end) { }

    public SPlayer(StandinServer s, String name, boolean op) {
        super(EntityType.PLAYER, s.getMainWorld().getSpawnLocation());
        this.s = s;
        this.name = name;
        this.op = op;
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    static String oneLine(String text) { return text == null ? "" : text.replace("\n", " / "); }
    private void out(String kind, String text) { s.print("[" + name + (kind == null ? "" : " " + kind) + "] " + text); }

    // ---- identity, permissions, messages
    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    public boolean isOp() { return op; }
    public void setOp(boolean value) { op = value; }
    public boolean hasPermission(String perm) { return s.permissionDefault(perm, op); }
    public Server getServer() { return s; }
    public boolean isOnline() { return s.players().contains(this); }
    public Player getPlayer() { return isOnline() ? this : null; }

    public void sendMessage(String message) {
        for (String line : String.valueOf(message).split("\n", -1)) out(null, line);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { out("title", oneLine(title) + " | " + oneLine(subtitle)); }
    @Deprecated public void sendActionBar(String message) { out("actionbar", oneLine(message)); }
    public void setPlayerListHeaderFooter(String header, String footer) { out("tab", oneLine(header) + " | " + oneLine(footer)); }
    public void setResourcePack(String url) { out("resourcepack", url); }
    public void kickPlayer(String message) { s.kick(this, message); }
    /**
     * Sounds are dropped here: nothing is printed or played, while Bukkit sends the sound to the
     * player.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { }

    Scoreboard getScoreboard() { return scoreboard != null ? scoreboard : s.getScoreboardManager().getMainScoreboard(); }

    public void setScoreboard(Scoreboard board) {
        if (board == null) throw new IllegalArgumentException("Scoreboard cannot be null");
        scoreboard = board;
    }

    // ---- state
    public boolean isSneaking() { return sneaking; }
    public boolean isFlying() { return flying; }

    public boolean getAllowFlight() { return allowFlight; }

    public void setLevel(int l) {
        if (l < 0) throw new IllegalArgumentException("Experience level must not be negative (" + l + ")");
        level = l;
    }

    public void setExp(float e) {
        if (e < 0 || e > 1) throw new IllegalArgumentException("Experience progress must be between 0.0 and 1.0 (" + e + ")");
        exp = e;
    }

    public GameMode getGameMode() { return mode; }

    public void setGameMode(GameMode m) {
        // No PlayerGameModeChangeEvent is fired here, whereas Bukkit fires one that a listener can
        // cancel to keep the old mode.
        if (m == mode) return;
        mode = m;
        allowFlight = m == GameMode.CREATIVE || m == GameMode.SPECTATOR;
        flying = m == GameMode.SPECTATOR || flying && allowFlight;
    }

    @Override
    public boolean teleport(Location to) {
        // No PlayerTeleportEvent is fired here, so no listener can cancel or redirect the move,
        // unlike Bukkit, where a cancelled event makes teleport return false.
        closeInventory();
        teleports++;
        return super.teleport(to);
    }

    public Location getEyeLocation() { return getLocation().add(0, sneaking ? 1.27 : 1.62, 0); }

    /** Blocks the line of sight crosses, in order, up to max blocks from the eyes. */
    private List<Block> sight(int max) {
        Location p = getEyeLocation();
        Vector step = p.getDirection().multiply(0.05);
        List<Block> list = new ArrayList<>();
        for (int i = 0; i <= max * 20; i++, p.add(step)) {
            Block b = p.getBlock();
            if (list.isEmpty() || !list.get(list.size() - 1).equals(b)) list.add(b);
        }
        return list;
    }

    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Block last = null;
        for (Block b : sight(maxDistance <= 0 || maxDistance > 120 ? 120 : maxDistance)) {
            last = b;
            if (transparent == null ? !b.getType().isAir() : !transparent.contains(b.getType())) return b;
        }
        return last;
    }

    public Block getTargetBlockExact(int maxDistance) {
        for (Block b : sight(maxDistance)) if (b.getType().isSolid()) return b;
        return null;
    }

    public <T extends Projectile> T launchProjectile(Class<? extends T> type) {
        Location eye = getEyeLocation();
        SEntity e;
        // Only snowballs and arrows can be launched here, and any other class throws
        // IllegalArgumentException, while Bukkit also launches many other projectile types.
        if (type == Snowball.class) e = new Thrown(eye);
        else if (type == Arrow.class || type == AbstractArrow.class) e = new Shot(eye);
        else throw new IllegalArgumentException("Cannot launch a " + type.getSimpleName());
        ((Projectile) e).setShooter(this);
        e.velocity = eye.getDirection().multiply(e instanceof Shot ? 3.0 : 1.5);
        ((SWorld) eye.getWorld()).entities.add(e);
        return type.cast(e);
    }

    // ---- health, damage, death
    public double getHealth() { return health; }
    double maxHealth() { return 20; }

    /** A health above 0 brings a dead player back where they lie. */
    public void setHealth(double h) {
        if (h < 0 || h > maxHealth()) throw new IllegalArgumentException("Health value (" + h + ") must be between 0 and " + maxHealth());
        if (h == 0) {
            if (!dead) die();
            return;
        }
        health = h;
        dead = false;
    }

    public void damage(double amount) { damage(amount, null); }

    public void damage(double amount, Entity source) {
        DamageCause cause = source == null ? DamageCause.CUSTOM : source instanceof Projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK;
        hurt(source == null ? new EntityDamageEvent(this, cause, amount) : new EntityDamageByEntityEvent(source, this, cause, amount));
    }

    /** Fires the damage event (not for players in creative or spectator mode); unless cancelled, health drops by the final damage. */
    void hurt(EntityDamageEvent e) {
        if (mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR || dead) return;
        s.callEvent(e);
        if (e.isCancelled()) return;
        Entity by = e instanceof EntityDamageByEntityEvent d ? d.getDamager() : null;
        if (by instanceof Projectile pr && pr.getShooter() instanceof Entity shooter) by = shooter;
        if (by instanceof SPlayer k && k != this) lastDamager = k;
        health = Math.max(0, health - e.getFinalDamage());
        if (health <= 0) die();
    }

    /** PlayerDeathEvent (killer: the last player who hit); the player stays dead (health 0) on the death screen. */
    void die() {
        dead = true;
        health = 0;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack i : inventory.items) if (i != null) drops.add(i.clone());
        String msg = lastDamager != null ? name + " was slain by " + lastDamager.getName() : name + " died";
        // The drops list goes to the event but is never spawned here, while Bukkit drops the
        // event's list, with any changes listeners made, at the death spot.
        PlayerDeathEvent e = new PlayerDeathEvent(this, drops, Math.min(level * 7, 100), msg);
        s.callEvent(e);
        if (e.getDeathMessage() != null && !e.getDeathMessage().isEmpty()) for (SPlayer p : s.players()) p.sendMessage(e.getDeathMessage());
        // The event's keep-inventory and keep-level settings are not read: the inventory, level
        // and exp are always cleared, while Bukkit keeps them when a listener asks for it.
        inventory.clear();
        level = 0;
        exp = 0;
        closeInventory();
        effects.clear();
        fireTicks = 0;
        velocity = new Vector();
        lastDamager = null;
    }

    /** The Respawn button: a dead player is back at the world spawn with full health. */
    public void respawn() {
        if (!dead) throw new IllegalArgumentException(name + " is not dead");
        health = maxHealth();
        dead = false;
        teleport(getWorld().getSpawnLocation());
    }

    public Player getKiller() { return lastDamager; }
    // No invulnerability after a hit here: every hit counts, so these change nothing.
    public void setNoDamageTicks(int ticks) { }
    public void setMaximumNoDamageTicks(int ticks) { }

    /** Attributes keep their default value: a max health of 20. */
    public AttributeInstance getAttribute(Attribute a) { return () -> 20; }

    // ---- potion effects: they end by the tick count of the server
    private void purge() { effects.values().removeIf(e -> e.end <= s.currentTick()); }

    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffectType type = effect.getType();
        if (type.isInstant()) {
            if (type == PotionEffectType.INSTANT_HEALTH) health = Math.min(maxHealth(), health + (4 << effect.getAmplifier()));
            return true;
        }
        purge();
        Eff old = effects.get(type);
        long end = effect.isInfinite() ? Long.MAX_VALUE : s.currentTick() + effect.getDuration();
        if (old == null || effect.getAmplifier() > old.effect.getAmplifier() || effect.getAmplifier() == old.effect.getAmplifier() && end > old.end)
            effects.put(type, new Eff(effect, end));
        return true;
    }

    public boolean hasPotionEffect(PotionEffectType type) { purge(); return effects.containsKey(type); }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        purge();
        Eff e = effects.get(type);
        return e == null ? null : e.effect.withDuration(e.effect.isInfinite() ? -1 : (int) (e.end - s.currentTick()));
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    Collection<PotionEffect> getActivePotionEffects() {
        purge();
        List<PotionEffect> list = new ArrayList<>();
        for (PotionEffectType t : effects.keySet()) list.add(getPotionEffect(t));
        return list;
    }

    // ---- inventory
    public PlayerInventory getInventory() { return inventory; }

    public InventoryView openInventory(Inventory inv) {
        // No InventoryOpenEvent is fired here, so listeners cannot cancel the opening as they can
        // on Bukkit.
        closeInventory();
        SInventory top = (SInventory) inv;
        view = new SInventory.View(top, this);
        top.viewers.add(this);
        return view;
    }

    /** Closes an open inventory (InventoryCloseEvent); the player's own view stays. */
    public void closeInventory() {
        if (view == crafting) return;
        SInventory.View v = view;
        s.callEvent(new InventoryCloseEvent(v));
        v.top.viewers.remove(this);
        if (view == v) view = crafting;
    }

    @Override public boolean equals(Object o) { return o instanceof SPlayer p && p.uuid.equals(uuid); }
    @Override public int hashCode() { return uuid.hashCode(); }
    @Override public String toString() { return "CraftPlayer{name=" + name + "}"; }
}
