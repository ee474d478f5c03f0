/*
 * Implements the Omen agent: four abilities, each gated by a named cooldown from the Agent base
 * class through checkCooldown and setCooldown. Shrouded Step and From the Shadows move the player
 * after a scheduler delay. Paranoia runs a per-tick projectile task, and Dark Cover spawns a smoke
 * through the shared SmokeManager one second after the cast. Smokes are tracked per player in
 * playerSmokes. onSelect starts an empty list, and clearSmokes, run on deselect and round reset,
 * drops the list and removes each smoke from the manager.
 */
package fr.telsania.valocraft.agents.omen;

import fr.telsania.valocraft.agents.Agent;
import fr.telsania.valocraft.smoke.OpaqueSmoke;
import fr.telsania.valocraft.smoke.SmokeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class OmenAgent extends Agent {

    private final SmokeManager smokeManager;
    private static final int BLINK_COOLDOWN_S = 25;
    private static final int PARANOIA_COOLDOWN_S = 30;
    private static final int SMOKE_COOLDOWN_S = 40;
    private static final int MAX_SMOKES = 3;
    private static final double BLINK_RANGE = 15.0;
    private static final int PARANOIA_BLIND_TICKS = 80;
    /**
     * Smokes spawned per player, in spawn order. Entries are only added, by the delayed Dark Cover
     * task, and never removed one by one, so a player who reaches MAX_SMOKES stays capped until
     * clearSmokes drops the whole list.
     */
    private final Map<UUID, List<OpaqueSmoke>> playerSmokes = new HashMap<>();

    public OmenAgent(JavaPlugin plugin, SmokeManager smokeManager) {
        super(plugin, "Omen", "§5", "Controller");
        this.smokeManager = smokeManager;
    }

    @Override public String getName() { return "Omen"; }
    @Override public String getRole() { return "§5Controller"; }
    @Override public String getDescription() { return "§7Area control, shadows and teleports."; }

    @Override
    public void onSelect(Player p) {
        // Replaces any previous list, so a Dark Cover spawn still pending from before this call
        // fails its identity check and spawns nothing.
        playerSmokes.put(p.getUniqueId(), new ArrayList<>());
        p.sendMessage("§5§l[OMEN] §r§7Selected !");
        p.sendMessage("§5[C] §fShrouded Step §8| §5[Q] §fParanoia §8| §5[E] §fDark Cover §8| §5[X] §fFrom the Shadows");
    }

    @Override public void onDeselect(Player p) { clearSmokes(p); }
    @Override public void onRoundReset(Player p) { clearSmokes(p); resetCooldowns(p); }

    // ═══════════════════════════════════════════════════════
    // [C] SHROUDED STEP — Blink sur 15 blocs
    // ═══════════════════════════════════════════════════════
    @Override
    public void useAbility1(Player p) {
        // The cooldown is spent before the target search, so a failed blink still costs it until
        // the null branch below sets it back to zero.
        if (checkCooldown(p, "blink", BLINK_COOLDOWN_S)) return;
        setCooldown(p, "blink", BLINK_COOLDOWN_S);

        Location target = findBlinkTarget(p, BLINK_RANGE);
        if (target == null) {
            p.sendActionBar("§c[C] §7No valid position in your view!");
            // Only the blink is refunded; the other cooldowns keep running.
            setCooldown(p, "blink", 0);
            return;
        }

        // Particules au départ
        Location from = p.getLocation().clone();
        // The departure effects use a clone of the start point, because the teleport six ticks
        // later moves the player.
        from.getWorld().spawnParticle(Particle.WITCH, from, 20, 0.3, 0.5, 0.3, 0.1);
        from.getWorld().playSound(from, Sound.ENTITY_ENDERMAN_TELEPORT, 0.8f, 0.7f);

        // Téléportation différée puis courte invisibilité à l'arrivée
        new BukkitRunnable() {
            // Runs 6 ticks (0.3 s) after the cast, toward the target chosen at cast time, which is
            // not checked again. The invisibility lasts 10 ticks, half a second.
            @Override public void run() {
                p.teleport(target);
                target.getWorld().spawnParticle(Particle.WITCH, target, 20, 0.3, 0.5, 0.3, 0.1);
                target.getWorld().playSound(target, Sound.ENTITY_ENDERMAN_TELEPORT, 0.8f, 1.0f);
                p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 10, 0, false, false, false));
                p.sendActionBar("§5[C] §fShrouded Step !");
            }
        }.runTaskLater(plugin, 6L);

        p.sendActionBar("§5[C] §7Blink en cours…");
    }

    /**
     * Walks the view ray from the eyes in 0.5-block steps from 1.0 up to range, which is 29
     * samples for 15. A sample inside a solid block ends the walk with null, so the blink cannot
     * pass through a wall. Example: if the samples from 1.0 to 4.0 are air over air and the one at
     * 4.5 sits above a solid block, the player lands at that point raised by 0.1. A ray that is
     * clear all the way with nothing solid beneath also yields null.
     */
    private Location findBlinkTarget(Player p, double range) {
        Vector dir = p.getEyeLocation().getDirection().normalize();
        Location eye = p.getEyeLocation();

        for (double d = 1.0; d <= range; d += 0.5) {
            Location candidate = eye.clone().add(dir.clone().multiply(d));
            if (!candidate.getBlock().isPassable()) break;
            // Premier point libre posé sur un bloc solide
            if (!candidate.clone().add(0, -1, 0).getBlock().isPassable()) {
                return candidate.clone().add(0, 0.1, 0);
            }
        }
        return null;
    }

    // ═══════════════════════════════════════════════════════
    // [Q] PARANOIA — Projectile aveuglant le premier joueur touché
    // Effet : Blindness, plus bref aveuglement pour ceux qui le regardent
    // ═══════════════════════════════════════════════════════
    @Override
    public void useAbility2(Player p) {
        if (checkCooldown(p, "paranoia", PARANOIA_COOLDOWN_S)) return;
        setCooldown(p, "paranoia", PARANOIA_COOLDOWN_S);

        Vector dir = p.getEyeLocation().getDirection().normalize();
        Location eye = p.getEyeLocation();

        // pos and ticks are fields, so they persist across runs. The projectile advances 0.8
        // blocks per tick for 61 runs, about 48.8 blocks in total, before the ticks check cancels
        // it.
        new BukkitRunnable() {
            Location pos = eye.clone();
            int ticks = 0;
            @Override
            public void run() {
                // Blocks are never tested, so only a player hit or this counter ends the flight.
                if (ticks++ > 60) { cancel(); return; }
                pos.add(dir.clone().multiply(0.8));
                pos.getWorld().spawnParticle(Particle.SQUID_INK, pos, 2, 0.1, 0.1, 0.1, 0.01);
                pos.getWorld().spawnParticle(Particle.WITCH, pos, 1, 0.05, 0.05, 0.05, 0.01);

                // The hit test measures from each target's feet: distanceSquared <= 4.0 means
                // within 2 blocks. Only the first match in getPlayers order is blinded, for 80
                // ticks (4 s), and the projectile then stops.
                for (Player target : pos.getWorld().getPlayers()) {
                    if (target.equals(p)) continue;
                    if (target.getLocation().distanceSquared(pos) <= 4.0) {
                        target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, PARANOIA_BLIND_TICKS, 0, false, false, false));
                        target.sendActionBar("§5⚠ §7Blinded by §5§lParanoia§7 from Omen!");
                        cancel(); return;
                    }
                }
                // Reached only on ticks with no hit. Any other player within 20 blocks (400 is 20
                // squared) whose view lies within about 32 degrees of the projectile (a dot
                // product of unit vectors above 0.85) gets 40 ticks of blindness, renewed on each
                // tick the condition still holds.
                for (Player target : pos.getWorld().getPlayers()) {
                    if (target.equals(p)) continue;
                    // Si un joueur regarde dans la direction du projectile
                    Vector toProj = pos.clone().subtract(target.getEyeLocation()).toVector().normalize();
                    double dot = toProj.dot(target.getEyeLocation().getDirection());
                    if (dot > 0.85 && target.getLocation().distanceSquared(pos) <= 400) {
                        // Regard ciblé — bref aveuglement
                        target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 0, false, false, false));
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);

        p.playSound(p.getLocation(), Sound.ENTITY_ENDERMITE_AMBIENT, 1.0f, 0.4f);
        p.sendActionBar("§5[Q] §fParanoia cast!");
    }

    // ═══════════════════════════════════════════════════════
    // [E] DARK COVER — smoke opaque
    // ═══════════════════════════════════════════════════════
    @Override
    public void useSignature(Player p) {
        UUID uid = p.getUniqueId();
        // computeIfAbsent recreates the list that clearSmokes removed, so casting works again
        // after a reset or a deselect.
        List<OpaqueSmoke> smokes = playerSmokes.computeIfAbsent(uid, k -> new ArrayList<>());

        // The cap is checked before the cooldown, so a capped cast costs no cooldown. Only smokes
        // already spawned count, because a pending one joins the list one second after the cast.
        if (smokes.size() >= MAX_SMOKES) {
            p.sendActionBar("§c[E] §7Maximum de smokes (" + MAX_SMOKES + "/" + MAX_SMOKES + ")");
            return;
        }
        if (checkCooldown(p, "smoke", SMOKE_COOLDOWN_S)) return;
        setCooldown(p, "smoke", SMOKE_COOLDOWN_S);

        // The aim is the x/z centre of the block hit within 20 blocks, at that block's base
        // height. With no block in range it is the point 20 blocks along the view, since
        // getDirection is a unit vector.
        Location target = (p.getTargetBlockExact(20) != null)
                ? p.getTargetBlockExact(20).getLocation().add(0.5, 0, 0.5)
                : p.getEyeLocation().add(p.getEyeLocation().getDirection().multiply(20));

        target.getWorld().spawnParticle(Particle.SQUID_INK, target, 5, 0.3, 0.3, 0.3, 0.02);
        target.getWorld().playSound(target, Sound.ENTITY_ENDERMITE_AMBIENT, 0.7f, 0.5f);

        // The smoke is created and recorded one second later, in the list captured here, unless a
        // round reset or deselect has dropped that list meanwhile.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (playerSmokes.get(uid) != smokes) return;
            OpaqueSmoke smoke = smokeManager.spawnOmen(target);
            smokes.add(smoke);
            target.getWorld().playSound(target, Sound.BLOCK_FIRE_EXTINGUISH, 0.6f, 0.8f);
        }, 20L);
        // The new smoke is not in the list yet, so size()+1 shows the count it will reach: with
        // two smokes placed, this reads 3/3.
        p.sendActionBar("§5[E] §7Dark Cover (" + (smokes.size()+1) + "/" + MAX_SMOKES + ")");
    }

    // ═══════════════════════════════════════════════════════
    // [X] FROM THE SHADOWS — invisibilité + téléportation
    // ═══════════════════════════════════════════════════════
    @Override
    public void useUltimate(Player p) {
        if (checkCooldown(p, "ult", 120)) return;
        setCooldown(p, "ult", 120);

        p.sendTitle("§5§lFROM THE SHADOWS", "§7Look at the destination point and wait…", 5, 80, 10);

        // Invisibilité, puis téléportation à la position visée après 3 secondes
        p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 100, 0, false, false, false));
        // The 100-tick invisibility outlasts the 60-tick delay, and the task below removes it on
        // arrival.
        for (Player other : p.getWorld().getPlayers()) {
            if (!other.equals(p)) other.sendMessage("§5Omen §7vanishes into the shadows…");
        }

        // Runs 60 ticks (3 s) later and reads the aim at that moment, not at the cast: the block
        // looked at within 50 blocks, centred and raised one block so the player stands on top of
        // it. With no block in range the player is teleported to their own position, and the
        // effects still play.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!p.isOnline()) return;
            Location dest = p.getTargetBlockExact(50) != null
                    ? p.getTargetBlockExact(50).getLocation().add(0.5, 1, 0.5)
                    : p.getLocation();
            Location old = p.getLocation().clone();
            p.teleport(dest);
            p.removePotionEffect(PotionEffectType.INVISIBILITY);
            old.getWorld().spawnParticle(Particle.SQUID_INK, old, 20, 0.5, 1, 0.5, 0.05);
            dest.getWorld().spawnParticle(Particle.WITCH, dest, 20, 0.5, 1, 0.5, 0.1);
            dest.getWorld().playSound(dest, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 0.5f);
            p.sendTitle("", "§5§l✦ From the Shadows", 0, 30, 10);
        }, 60L);
    }

    private void clearSmokes(Player p) {
        List<OpaqueSmoke> smokes = playerSmokes.remove(p.getUniqueId());
        if (smokes != null) smokes.forEach(smokeManager::remove);
    }

    /**
     * Returns true when the cast is blocked, after showing the remaining seconds under the
     * upper-cased key, for example [PARANOIA]. It sets no cooldown; each caller sets one after a
     * false result.
     */
    private boolean checkCooldown(Player p, String key, int sec) {
        if (isOnCooldown(p, key)) {
            p.sendActionBar("§c[" + key.toUpperCase() + "] §7Cooldown : §e" + getRemainingCooldown(p, key) + "s");
            return true;
        }
        return false;
    }
}
