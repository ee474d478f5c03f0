/*
 * Implements the Sage agent's four abilities on top of the inherited Agent cooldown and HUD
 * helpers. Each ability checks its own cooldown key, looks for a valid target or spot, applies its
 * effect, then sets the cooldown and refreshes the HUD. Two maps keyed by caster UUID hold
 * per-caster state: the glass blocks the barrier has placed and the ally being resurrected.
 * onSelect, onRoundReset and onDeselect create, clear or drop these entries. Timed work runs as
 * Bukkit tasks: barrier removal after a delay, and per-tick loops for the slow orb and the
 * resurrection channel.
 */
package fr.telsania.valocraft.agents.sage;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.agents.Agent;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SageAgent extends Agent {

    /**
     * Keys passed to the inherited cooldown helpers; each ability has its own key, so the four
     * cooldowns run independently.
     */
    private static final String CD_HEAL = "sage_heal";
    private static final String CD_BARRIER = "sage_barrier";
    private static final String CD_SLOW = "sage_slow";
    private static final String CD_RESURRECTION = "sage_resurrection";

    /**
     * Cooldowns are in seconds, matching the remaining time shown with an "s" suffix in the action
     * bar.
     */
    private static final int HEAL_COOLDOWN = 35;
    /**
     * Half-size of the box that getPlayerInSight searches around the caster, so the range is
     * measured per axis rather than as a sphere.
     */
    private static final double HEAL_RANGE = 15;
    /**
     * The heal is capped at max health, so with a max of 20 a target at 5 ends at min(105, 20) =
     * 20.
     */
    private static final double HEAL_AMOUNT = 100;

    private static final int BARRIER_COOLDOWN = 40;
    /**
     * Seconds; the removal task is scheduled 30 * 20L = 600 ticks later.
     */
    private static final int BARRIER_DURATION = 30;
    /**
     * With half = 5 / 2 = 2, the wall spans columns -2..2 and rows 0..4, so it has at most 25
     * blocks.
     */
    private static final int BARRIER_SIZE = 5;

    private static final int SLOW_COOLDOWN = 45;
    /**
     * Serves both as the potion length (100 ticks, about 5 seconds) and as the flight limit after
     * which the orb's zone triggers anyway.
     */
    private static final int SLOW_DURATION_TICKS = 100;
    /**
     * Half-extent passed to getNearbyEntities, so the slowed area is a cube 8 blocks wide.
     */
    private static final double SLOW_RADIUS = 4.0;

    private static final int RESURRECTION_COOLDOWN = 120;
    private static final double RESURRECTION_RANGE = 10;
    /**
     * The channel lasts 60 ticks, about 3 seconds, before the revive happens.
     */
    private static final int RESURRECTION_CAST_TICKS = 60;

    /**
     * Glass locations each caster has placed, kept so they can be cleared on reset or deselect
     * before the timed removal runs.
     */
    private final Map<UUID, List<Location>> activeBarriers = new HashMap<>();
    /**
     * Maps caster to ally while a channel runs; its presence blocks a second cast, and removing
     * the entry stops the running task at its next tick.
     */
    private final Map<UUID, UUID> resurrectionTargets = new HashMap<>();

    public SageAgent(JavaPlugin plugin) {
        super(plugin, "Sage", "§6", "Soigneur");
    }

    @Override
    public String getName() { return "Sage"; }

    @Override
    public String getRole() { return "§6Soigneur"; }

    @Override
    public String getDescription() { return "§7Support with heals and barriers. Heals allies and blocks enemies."; }

    @Override
    public void onSelect(Player p) {
        if (p == null) return;
        // Starts an empty list so later barrier casts append to a known entry.
        activeBarriers.put(p.getUniqueId(), new ArrayList<>());
        p.sendMessage("§6[Sage] §7You selected §6Sage§7.");
        p.sendMessage("§7[C] §6Healing Orb §8| §7[Q] §6Barrier Orb §8| §7[E] §6Slow Orb §8| §7[X] §6Resurrection");
        p.getWorld().spawnParticle(Particle.HEART, p.getLocation().add(0, 2, 0), 10, 0.5, 0.5, 0.5, 0);
        p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.2f);
        updateHUD(p);
    }

    @Override
    public void onDeselect(Player p) {
        if (p == null) return;
        // The blocks must be cleared before the map entry is dropped, because removeBarriers reads
        // the list from the map.
        removeBarriers(p.getUniqueId());
        resurrectionTargets.remove(p.getUniqueId());
        activeBarriers.remove(p.getUniqueId());
    }

    @Override
    public void onRoundReset(Player p) {
        if (p == null) return;
        setCooldown(p, CD_HEAL, 0);
        setCooldown(p, CD_BARRIER, 0);
        setCooldown(p, CD_SLOW, 0);
        setCooldown(p, CD_RESURRECTION, 0);
        removeBarriers(p.getUniqueId());
        activeBarriers.put(p.getUniqueId(), new ArrayList<>());
        // Dropping the entry makes any running resurrection task cancel on its next tick without
        // reviving anyone.
        resurrectionTargets.remove(p.getUniqueId());
        updateHUD(p);
    }

    // ========== C : Soin ==========
    @Override
    public void useAbility1(Player p) {
        if (p == null) return;
        if (isOnCooldown(p, CD_HEAL)) {
            long remaining = getRemainingCooldown(p, CD_HEAL);
            p.sendActionBar("§6[C] §cEn cooldown : §e" + remaining + "s");
            return;
        }
        // Finds the nearest player inside a narrow cone around the look direction; the team check
        // comes after.
        Player target = getPlayerInSight(p, HEAL_RANGE);
        if (target == null) {
            p.sendActionBar("§6[C] §cNo ally in your crosshair!");
            return;
        }
        if (!isSameTeam(p, target)) {
            p.sendActionBar("§6[C] §cYou can only heal an ally!");
            return;
        }
        // requireNonNull throws if the target has no max-health attribute.
        double newHealth = Math.min(target.getHealth() + HEAL_AMOUNT, Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_MAX_HEALTH)).getValue());
        target.setHealth(newHealth);
        p.getWorld().spawnParticle(Particle.HEART, target.getLocation().add(0, 1, 0), 15, 0.5, 0.5, 0.5, 0);
        p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
        p.sendActionBar("§6[C] §7Heal sent!");
        target.sendActionBar("§6[Sage] §7You were healed by §6" + p.getName() + " §7!");
        target.playSound(target.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.5f);
        // The cooldown starts only after a successful heal, so a missing target or an enemy target
        // costs nothing.
        setCooldown(p, CD_HEAL, HEAL_COOLDOWN);
        updateHUD(p);
    }

    // ========== Q : Mur d'obstruction ==========
    @Override
    public void useAbility2(Player p) {
        if (p == null) return;
        if (isOnCooldown(p, CD_BARRIER)) {
            long remaining = getRemainingCooldown(p, CD_BARRIER);
            p.sendActionBar("§6[Q] §cEn cooldown : §e" + remaining + "s");
            return;
        }
        Location targetLoc = getTargetLocation(p, 10);
        if (targetLoc == null) {
            p.sendActionBar("§6[Q] §cCannot place the barrier here!");
            return;
        }
        // Construction du mur
        List<Location> barrierBlocks = buildBarrierWall(targetLoc, p.getLocation().getYaw());
        if (barrierBlocks.isEmpty()) {
            p.sendActionBar("§6[Q] §cNot enough space for the barrier!");
            return;
        }
        // Placement
        for (Location loc : barrierBlocks) {
            // Every listed cell was air when the wall was built, so placing glass overwrites
            // nothing.
            loc.getBlock().setType(Material.GLASS);
            p.getWorld().spawnParticle(Particle.BLOCK, loc.clone().add(0.5, 0.5, 0.5), 5, 0.3, 0.3, 0.3, 0, Material.GLASS.createBlockData());
        }
        p.playSound(p.getLocation(), Sound.BLOCK_GLASS_BREAK, 1.0f, 0.5f);
        p.sendActionBar("§6[Q] §7Barrier created!");
        // Stockage pour suppression automatique
        activeBarriers.computeIfAbsent(p.getUniqueId(), k -> new ArrayList<>()).addAll(barrierBlocks);
        // Tâche de suppression
        List<Location> blocksToRemove = new ArrayList<>(barrierBlocks);
        new BukkitRunnable() {
            public void run() {
                for (Location loc : blocksToRemove) {
                    // Only glass is reverted, so a block that has been replaced since is left
                    // alone.
                    if (loc.getBlock().getType() == Material.GLASS) {
                        loc.getBlock().setType(Material.AIR);
                        loc.getWorld().spawnParticle(Particle.BLOCK, loc.clone().add(0.5, 0.5, 0.5), 5, 0.3, 0.3, 0.3, 0, Material.GLASS.createBlockData());
                    }
                }
                List<Location> stored = activeBarriers.get(p.getUniqueId());
                // stored is null if onDeselect has dropped the caster's entry in the meantime.
                if (stored != null) stored.removeAll(blocksToRemove);
                p.playSound(p.getLocation(), Sound.BLOCK_GLASS_BREAK, 0.7f, 1.5f);
            }
        }.runTaskLater(plugin, BARRIER_DURATION * 20L);

        setCooldown(p, CD_BARRIER, BARRIER_COOLDOWN);
        updateHUD(p);
    }

    // ========== E : Orbe de slow ==========
    @Override
    public void useSignature(Player p) {
        if (p == null) return;
        if (isOnCooldown(p, CD_SLOW)) {
            long remaining = getRemainingCooldown(p, CD_SLOW);
            p.sendActionBar("§6[E] §cEn cooldown : §e" + remaining + "s");
            return;
        }
        p.sendActionBar("§6[E] §7Slow zone!");
        Snowball orb = p.launchProjectile(Snowball.class);
        // The launch velocity is 1.5 times the unit look vector.
        orb.setVelocity(p.getLocation().getDirection().multiply(1.5));
        orb.setCustomName("sage_slow_orb");
        orb.setCustomNameVisible(false);

        new BukkitRunnable() {
            int ticks = 0;
            public void run() {
                // The zone triggers where the orb is when it dies or when ticks reaches 101; runs
                // with ticks 0..100 only draw the trail.
                if (orb.isDead() || ticks > SLOW_DURATION_TICKS) {
                    applySlowZone(p, orb.getLocation());
                    cancel();
                    return;
                }
                orb.getWorld().spawnParticle(Particle.BLOCK, orb.getLocation(), 3, 0.1, 0.1, 0.1, 0, Material.SLIME_BLOCK.createBlockData());
                ticks++;
            }
        }.runTaskTimer(plugin, 0, 1);

        p.playSound(p.getLocation(), Sound.ENTITY_SLIME_SQUISH, 1.0f, 1.2f);
        // The cooldown is set at launch, not when the zone lands.
        setCooldown(p, CD_SLOW, SLOW_COOLDOWN);
        updateHUD(p);
    }

    // ========== X : Résurrection ==========
    @Override
    public void useUltimate(Player p) {
        if (p == null) return;
        if (isOnCooldown(p, CD_RESURRECTION)) {
            long remaining = getRemainingCooldown(p, CD_RESURRECTION);
            p.sendActionBar("§6[X] §cEn cooldown : §e" + remaining + "s");
            return;
        }
        // Only one channel is allowed per caster at a time.
        if (resurrectionTargets.containsKey(p.getUniqueId())) {
            p.sendActionBar("§6[X] §cA resurrection is already in progress!");
            return;
        }
        Player deadAlly = getNearestDeadAlly(p, RESURRECTION_RANGE);
        if (deadAlly == null) {
            p.sendActionBar("§6[X] §cNo dead ally nearby!");
            return;
        }
        // Stored before the task starts so that the task's first presence check passes.
        resurrectionTargets.put(p.getUniqueId(), deadAlly.getUniqueId());

        p.sendActionBar("§6§lRESURRECTION !");
        p.sendMessage("§6[Sage] §7Resurrecting §6" + deadAlly.getName() + "§7...");

        new BukkitRunnable() {
            int ticks = 0;
            public void run() {
                // The channel stops without a revive if the caster goes offline or the entry was
                // removed by a round reset or deselect.
                if (!p.isOnline() || !resurrectionTargets.containsKey(p.getUniqueId())) {
                    cancel();
                    return;
                }
                // Runs with ticks 0..59 draw particles; the run at 60 revives the ally and clears
                // the entry.
                if (ticks >= RESURRECTION_CAST_TICKS) {
                    performResurrection(p, deadAlly);
                    resurrectionTargets.remove(p.getUniqueId());
                    cancel();
                    return;
                }
                p.getWorld().spawnParticle(Particle.HEART, p.getLocation().add(0, 1, 0), 5, 0.3, 0.5, 0.3, 0.1);
                // The revive step checks again whether the ally is online.
                if (deadAlly.isOnline()) {
                    deadAlly.getWorld().spawnParticle(Particle.HEART, deadAlly.getLocation().add(0, 1, 0), 5, 0.3, 0.5, 0.3, 0.1);
                }
                ticks++;
            }
        }.runTaskTimer(plugin, 0, 1);

        // Set when the channel starts, so an interrupted channel still uses up the cooldown.
        setCooldown(p, CD_RESURRECTION, RESURRECTION_COOLDOWN);
        updateHUD(p);
    }

    private void applySlowZone(Player caster, Location center) {
        center.getWorld().spawnParticle(Particle.BLOCK, center, 30, 2, 0.5, 2, 0.05, Material.SLIME_BLOCK.createBlockData());
        center.getWorld().playSound(center, Sound.BLOCK_SLIME_BLOCK_BREAK, 1.5f, 0.7f);
        // Players that isSameTeam does not match with the caster get Slowness for
        // SLOW_DURATION_TICKS.
        for (Entity e : center.getWorld().getNearbyEntities(center, SLOW_RADIUS, SLOW_RADIUS, SLOW_RADIUS)) {
            if (e instanceof Player nearby && !isSameTeam(caster, nearby)) {
                // Amplifier 1 is Slowness II; the effect is not ambient and shows particles.
                nearby.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, SLOW_DURATION_TICKS, 1, false, true));
                nearby.sendActionBar("§6[Sage] §7You are slowed!");
            }
        }
    }

    private void performResurrection(Player caster, Player target) {
        if (!target.isOnline()) {
            caster.sendActionBar("§6[X] §cThe ally disconnected!");
            return;
        }
        ((ValoCraft) plugin).getGameManager().markAlive(target);
        target.setHealth(Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_MAX_HEALTH)).getValue());
        target.getWorld().spawnParticle(Particle.HEART, target.getLocation().add(0, 1, 0), 80, 0.5, 1, 0.5, 0.3);
        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);

        target.sendTitle("§6§lRESURRECTION", "§7Ally revived!", 10, 40, 10);
        target.sendActionBar("§6§lRESURRECTION !");

        caster.sendActionBar("§6§lRESURRECTION ! §7" + target.getName() + " §7is back!");
        caster.playSound(caster.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
    }

    private List<Location> buildBarrierWall(Location center, float yaw) {
        List<Location> blocks = new ArrayList<>();
        // Adding 90 degrees to the yaw points sideways from the look direction, and rounding snaps
        // the result to -1, 0 or 1. With yaw 0, sin(90°) = 1 and -cos(90°) = 0, so the wall runs
        // along X. With yaw 45, both components are about 0.707 and round to 1, giving a diagonal.
        double radians = Math.toRadians(yaw + 90);
        int dirX = (int) Math.round(Math.sin(radians));
        int dirZ = (int) Math.round(-Math.cos(radians));
        int half = BARRIER_SIZE / 2;
        for (int row = 0; row < BARRIER_SIZE; row++) {
            for (int col = -half; col <= half; col++) {
                // Columns are offset along the snapped side axis, and rows go straight up from the
                // center.
                Location loc = center.clone().add(dirX * col, row, dirZ * col);
                // Vérifie si le bloc est bien air avant de l'ajouter
                if (loc.getBlock().getType() == Material.AIR) {
                    blocks.add(loc);
                }
            }
        }
        return blocks;
    }

    private void removeBarriers(UUID uuid) {
        List<Location> barriers = activeBarriers.getOrDefault(uuid, Collections.emptyList());
        for (Location loc : barriers) {
            // Only glass or barrier blocks are turned to air; anything else at a stored location
            // is kept.
            if (loc.getBlock().getType() == Material.GLASS || loc.getBlock().getType() == Material.BARRIER) {
                loc.getBlock().setType(Material.AIR);
            }
        }
        // Clearing in place empties the list the map still holds for this caster.
        barriers.clear();
    }

    private Player getPlayerInSight(Player caster, double range) {
        List<Entity> nearby = caster.getNearbyEntities(range, range, range);
        Player closest = null;
        double closestDist = Double.MAX_VALUE;
        Vector direction = caster.getLocation().getDirection().normalize();
        for (Entity entity : nearby) {
            if (!(entity instanceof Player candidate)) continue;
            if (candidate.equals(caster)) continue;
            // This is the unit vector from the caster's eye to the candidate's feet. A dot product
            // above 0.9 means it is within about 25.8 degrees of the look direction.
            Vector toTarget = candidate.getLocation().subtract(caster.getEyeLocation()).toVector().normalize();
            double dot = direction.dot(toTarget);
            if (dot > 0.9) {
                // Squared distance is enough for comparing, and the nearest candidate in the cone
                // wins.
                double dist = candidate.getLocation().distanceSquared(caster.getLocation());
                if (dist < closestDist) {
                    closestDist = dist;
                    closest = candidate;
                }
            }
        }
        return closest;
    }

    private Location getTargetLocation(Player p, int range) {
        // A null transparent set means only air is seen through, so the result is the first solid
        // block within range.
        Block target = p.getTargetBlock(null, range);
        if (target != null && target.getType() != Material.AIR) {
            return target.getLocation();
        }
        // When no solid block is hit, the fallback is a point `range` blocks along the look
        // direction from the eye.
        return p.getEyeLocation().add(p.getLocation().getDirection().multiply(range));
    }

    private Player getNearestDeadAlly(Player caster, double range) {
        Player nearest = null;
        double nearestDist = Double.MAX_VALUE;
        for (Entity entity : caster.getNearbyEntities(range, range, range)) {
            if (!(entity instanceof Player candidate)) continue;
            if (candidate.equals(caster)) continue;
            if (!isSameTeam(caster, candidate)) continue;
            // Only allies whose health is at or below zero count as dead.
            if (candidate.getHealth() > 0.0) continue;
            double dist = candidate.getLocation().distanceSquared(caster.getLocation());
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = candidate;
            }
        }
        return nearest;
    }

    private boolean isSameTeam(Player a, Player b) {
        if (a == null || b == null) return false;
        GameManager gm = ((ValoCraft) plugin).getGameManager();
        Team teamA = gm.getPlayerTeam(a);
        Team teamB = gm.getPlayerTeam(b);
        // A player with no match team is never an ally, so heals and resurrection refuse them.
        if (teamA == null || teamB == null) return false;
        return teamA.equals(teamB);
    }
}
