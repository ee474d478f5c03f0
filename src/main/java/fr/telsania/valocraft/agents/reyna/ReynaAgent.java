/*
 * Implements the Reyna agent: four cooldown-gated abilities keyed "leer", "devour", "dismiss" and
 * "empress" in the Agent base class, plus a kill hook. Devour and Empress are per-player flags in
 * UUID-keyed maps. onPlayerKill reads those flags to heal the killer, and scheduled tasks clear
 * them when their time runs out. onSelect and onRoundReset reset the flags, and onDeselect drops
 * them. Flash and Dismiss keep no state beyond their cooldowns. The Empress timer checks its flag
 * on every run, so clearing the flag anywhere else ends the ult within one 4-tick period.
 */
package fr.telsania.valocraft.agents.reyna;

import fr.telsania.valocraft.agents.Agent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * ReynaAgent — Duelist
 *
 * [C] Flash  — Aveugle tous les joueurs devant soi 40 ticks
 * [Q] Devour — Prochain kill restaure 100 HP
 * [E] Dismiss— Invisible 4s + vitesse (escape artist)
 * [X] Empress — 15s ult : vitesse, résistance, régénération ; chaque kill soigne
 */
public class ReynaAgent extends Agent {

    /**
     * Cooldown lengths in seconds, passed to setCooldown.
     */
    private static final int COOLDOWN_LEER       = 30;
    private static final int COOLDOWN_DEVOUR      = 15;
    private static final int COOLDOWN_DISMISS     = 25;
    private static final int COOLDOWN_EMPRESS     = 90;

    /**
     * LEER_RANGE is the half-width of the search box on each axis, so Flash searches a 40-block
     * cube centred on the caster's eyes.
     */
    private static final double LEER_RANGE        = 20.0;
    private static final int LEER_BLIND_TICKS     = 40;
    private static final int DEVOUR_HEAL          = 100;
    private static final int DEVOUR_DURATION_TICKS = 240; // 12s
    private static final int DISMISS_DURATION_TICKS = 80; // 4s
    private static final int EMPRESS_DURATION_TICKS = 300; // 15s

    /**
     * Absent and false both read as inactive, because every read goes through Boolean.TRUE.equals.
     */
    private final Map<UUID, Boolean> devourActive  = new HashMap<>();
    /**
     * The expiry task of the latest Devour cast, kept so that a recast can cancel it.
     */
    private final Map<UUID, BukkitTask> devourExpiry = new HashMap<>();
    private final Map<UUID, Boolean> empressActive = new HashMap<>();
    /**
     * Kills since the current Empress cast. It is reset to 0 on each cast, on select and on round
     * reset.
     */
    private final Map<UUID, Integer> killsDuringEmpress = new HashMap<>();

    public ReynaAgent(JavaPlugin plugin) {
        super(plugin, "Reyna", "§c", "Duelist");
    }

    @Override public String getName()        { return "Reyna"; }
    @Override public String getRole()        { return "§cDuelist"; }
    @Override public String getDescription() { return "§7Self-sustain through kills. Ignore enemies to regenerate."; }

    @Override
    public void onSelect(Player p) {
        if (p == null) return;
        UUID uid = p.getUniqueId();
        devourActive.put(uid, false);
        empressActive.put(uid, false);
        killsDuringEmpress.put(uid, 0);
        p.sendMessage("§c[Reyna] §7You are playing §cReyna§7 - §cDuelist§7.");
    }

    @Override
    public void onDeselect(Player p) {
        if (p == null) return;
        UUID uid = p.getUniqueId();
        // devourExpiry is left in place: the pending task finds no TRUE flag and ends without a
        // message. A running Empress timer sees the missing flag on its next run and calls
        // endEmpress.
        removeReynaEffects(p);
        devourActive.remove(uid);
        empressActive.remove(uid);
        killsDuringEmpress.remove(uid);
    }

    @Override
    public void onRoundReset(Player p) {
        if (p == null) return;
        UUID uid = p.getUniqueId();
        // Setting a cooldown to zero clears it, so every ability can be cast again at once after
        // the reset.
        setCooldown(p, "leer", 0);
        setCooldown(p, "devour", 0);
        setCooldown(p, "dismiss", 0);
        setCooldown(p, "empress", 0);
        // Setting the flags to false ends a running Empress on its timer's next run, which calls
        // endEmpress. A pending Devour expiry then finds false and sends nothing.
        devourActive.put(uid, false);
        empressActive.put(uid, false);
        killsDuringEmpress.put(uid, 0);
        removeReynaEffects(p);
    }

    // ═══════════════════════════════════════════════════════════
    // [C] FLASH — Aveugle tous les joueurs devant soi
    // ═══════════════════════════════════════════════════════════
    @Override
    public void useAbility1(Player p) {
        if (p == null) return;
        if (isOnCooldown(p, "leer")) {
            long remaining = getRemainingCooldown(p, "leer");
            p.sendActionBar("§c[C] §7Cooldown : §e" + remaining + "s");
            return;
        }
        setCooldown(p, "leer", COOLDOWN_LEER);

        Location origin = p.getEyeLocation();
        p.getWorld().spawnParticle(Particle.SQUID_INK, origin, 20, 0.3, 0.3, 0.3, 0.05);
        p.getWorld().playSound(origin, Sound.ENTITY_ENDERMAN_SCREAM, 1.0f, 1.5f);

        int blinded = 0;
        // The search area is a box, not a sphere, so a player 20 blocks away on all three axes,
        // about 34.6 blocks in a straight line, still counts. Only players in the front half of
        // the caster's view are blinded, and walls are not checked.
        for (Entity entity : p.getWorld().getNearbyEntities(origin, LEER_RANGE, LEER_RANGE, LEER_RANGE)) {
            if (!(entity instanceof Player target)) continue;
            if (target.equals(p)) continue;
            if (!isInLineOfSight(p, target)) continue;

            // Amplifier 1 is Blindness II, for 40 ticks (2 s).
            target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, LEER_BLIND_TICKS, 1, false, true, true));
            target.getWorld().spawnParticle(Particle.SQUID_INK, target.getEyeLocation(), 10, 0.2, 0.2, 0.2, 0.0);
            blinded++;
        }

        p.sendActionBar("§c[C] §7Flash cast!" + (blinded > 0 ? " §8(§e" + blinded + " hit§8)" : ""));
        updateHUD(p);
    }

    // ═══════════════════════════════════════════════════════════
    // [Q] DEVOUR — Prochain kill restaure 100 HP
    // ═══════════════════════════════════════════════════════════
    @Override
    public void useAbility2(Player p) {
        if (p == null) return;
        if (isOnCooldown(p, "devour")) {
            long remaining = getRemainingCooldown(p, "devour");
            p.sendActionBar("§c[Q] §7Cooldown : §e" + remaining + "s");
            return;
        }
        setCooldown(p, "devour", COOLDOWN_DEVOUR);
        UUID uid = p.getUniqueId();
        devourActive.put(uid, true);

        p.getWorld().spawnParticle(Particle.DUST, p.getLocation().add(0, 1, 0),
                30, 0.5, 0.5, 0.5, 0.0, new Particle.DustOptions(Color.RED, 1.5f));
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 0.6f);
        p.sendActionBar("§c[Q] §7Devour enabled! Kill to heal!");
        updateHUD(p);

        // Expiration du buff Devour ; celle d'un cast précédent est annulée
        BukkitTask previous = devourExpiry.put(uid, new BukkitRunnable() {
            @Override public void run() {
                if (!p.isOnline()) { cancel(); return; }
                // Only an unused buff expires with a message. If a kill already used it, the flag
                // is false and nothing is shown.
                if (Boolean.TRUE.equals(devourActive.get(uid))) {
                    devourActive.put(uid, false);
                    p.sendActionBar("§c[Q] §7Devour expired...");
                }
                cancel();
            }
        }.runTaskLater(plugin, DEVOUR_DURATION_TICKS));
        if (previous != null) previous.cancel();
    }

    // ═══════════════════════════════════════════════════════════
    // [E] DISMISS — Invisible 4s + vitesse
    // ═══════════════════════════════════════════════════════════
    @Override
    public void useSignature(Player p) {
        if (p == null) return;
        if (isOnCooldown(p, "dismiss")) {
            long remaining = getRemainingCooldown(p, "dismiss");
            p.sendActionBar("§c[E] §7Cooldown : §e" + remaining + "s");
            return;
        }
        setCooldown(p, "dismiss", COOLDOWN_DISMISS);

        // Invisible 4s
        p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, DISMISS_DURATION_TICKS, 0, false, false, true));
        p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, DISMISS_DURATION_TICKS, 1, false, false, true));

        p.getWorld().spawnParticle(Particle.END_ROD, p.getLocation().add(0, 1, 0),
                40, 0.3, 0.5, 0.3, 0.1);
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.2f);
        p.sendActionBar("§c[E] §7Dismiss enabled !");
        updateHUD(p);

        // Only sends the end message. Both effects run out by themselves, since they were given
        // the same 80-tick duration at the cast.
        new BukkitRunnable() {
            @Override public void run() {
                if (!p.isOnline()) { cancel(); return; }
                p.sendActionBar("§c[E] §7Dismiss finished!");
                cancel();
            }
        }.runTaskLater(plugin, DISMISS_DURATION_TICKS);
    }

    // ═══════════════════════════════════════════════════════════
    // [X] EMPRESS — Ult 15s : vitesse, résistance, regen ; kills soignent
    // ═══════════════════════════════════════════════════════════
    @Override
    public void useUltimate(Player p) {
        if (p == null) return;
        if (isOnCooldown(p, "empress")) {
            long remaining = getRemainingCooldown(p, "empress");
            p.sendActionBar("§c[X] §7Cooldown : §e" + remaining + "s");
            return;
        }
        setCooldown(p, "empress", COOLDOWN_EMPRESS);
        UUID uid = p.getUniqueId();
        empressActive.put(uid, true);
        killsDuringEmpress.put(uid, 0);

        // Amplifier 2 is Speed III; Resistance and Regeneration are level I.
        p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, EMPRESS_DURATION_TICKS, 2, false, false, true));
        p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, EMPRESS_DURATION_TICKS, 0, false, false, true));
        p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, EMPRESS_DURATION_TICKS, 0, false, false, true));

        p.getWorld().spawnParticle(Particle.DRAGON_BREATH, p.getLocation().add(0, 1, 0),
                80, 0.5, 0.8, 0.5, 0.1);
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_WITHER_AMBIENT, 1.0f, 0.5f);
        p.sendTitle("§c§lEMPRESS", "§7Mode ultime enabled !", 10, 40, 20);

        // Barre d'ult dans l'action bar
        new BukkitRunnable() {
            // Runs every 4 ticks, counting ticksLeft down by 4: 300 / 4 gives 75 runs, and the
            // last one reaches 0 and ends the ult 296 ticks after the cast. The display uses
            // integer division, so it shows 15 s only on the first run (300 / 20) and 14 s from
            // ticksLeft 296 (14.8 rounded down).
            int ticksLeft = EMPRESS_DURATION_TICKS;
            @Override public void run() {
                // Ends early when the player goes offline, or when a round reset or a deselect has
                // cleared the flag.
                if (!p.isOnline() || !Boolean.TRUE.equals(empressActive.get(uid))) {
                    endEmpress(p, uid);
                    cancel();
                    return;
                }
                int secondsLeft = ticksLeft / 20;
                p.sendActionBar("§c§l⚡ EMPRESS §8-- §e" + secondsLeft + "s");
                ticksLeft -= 4;
                if (ticksLeft <= 0) { endEmpress(p, uid); cancel(); }
            }
        }.runTaskTimer(plugin, 0L, 4L);
    }

    // ═══════════════════════════════════════════════════════════
    // KILL HOOK
    // ═══════════════════════════════════════════════════════════
    public void onPlayerKill(Player killer, Player victim) {
        // Only the killer's state is read; the victim is only null-checked. Both buffs can pay out
        // on the same kill, Devour first.
        if (killer == null || victim == null) return;
        UUID uid = killer.getUniqueId();

        // Devour : heal au kill
        if (Boolean.TRUE.equals(devourActive.get(uid))) {
            // The buff is used up by the first kill. Health is capped at the max-health attribute:
            // with 6 health and a maximum of 20, min(106, 20) gives 20.
            devourActive.put(uid, false);
            double currentHp = killer.getHealth();
            double maxHp = killer.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
            double newHp = Math.min(currentHp + DEVOUR_HEAL, maxHp);
            killer.setHealth(newHp);
            killer.getWorld().spawnParticle(Particle.HEART, killer.getLocation().add(0, 2, 0),
                    15, 0.5, 0.5, 0.5, 0.1);
            killer.getWorld().playSound(killer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.4f);
            killer.sendActionBar("§c§lDEVOUR ! §7+" + DEVOUR_HEAL + " HP");
            updateHUD(killer);
        }

        // Empress : soin au kill
        if (Boolean.TRUE.equals(empressActive.get(uid))) {
            int kills = killsDuringEmpress.getOrDefault(uid, 0) + 1;
            // getOrDefault covers a missing counter, so counting starts at 1. Each kill then
            // applies Instant Health with amplifier 1 (level II).
            killsDuringEmpress.put(uid, kills);
            // Soin instantané à chaque kill
            killer.addPotionEffect(new PotionEffect(PotionEffectType.INSTANT_HEALTH, 1, 1, false, false, true));
            killer.getWorld().spawnParticle(Particle.DRAGON_BREATH, killer.getLocation().add(0, 1, 0),
                    20, 0.3, 0.5, 0.3, 0.05);
            killer.sendActionBar("§c§l⚡ EMPRESS §8-- §7Kill " + kills + " ! Regeneration !");
            updateHUD(killer);
        }
    }

    // ═══════════════════════════════════════════════════════════
    // HELPERS
    // ═══════════════════════════════════════════════════════════
    private void removeReynaEffects(Player p) {
        if (p == null) return;
        // Effects are removed by type, so effects of these types from any source go too, including
        // Blindness the player got from an enemy.
        p.removePotionEffect(PotionEffectType.BLINDNESS);
        p.removePotionEffect(PotionEffectType.INVISIBILITY);
        p.removePotionEffect(PotionEffectType.SPEED);
        p.removePotionEffect(PotionEffectType.RESISTANCE);
        p.removePotionEffect(PotionEffectType.REGENERATION);
    }

    /**
     * The flag is cleared before the online check, so kills stop healing even when the player has
     * left. The effects are removed by type, so a Speed from a Dismiss that is still running is
     * stripped as well.
     */
    private void endEmpress(Player p, UUID uid) {
        empressActive.put(uid, false);
        if (!p.isOnline()) return;
        p.removePotionEffect(PotionEffectType.SPEED);
        p.removePotionEffect(PotionEffectType.RESISTANCE);
        p.removePotionEffect(PotionEffectType.REGENERATION);
        p.sendActionBar("§c[X] §7Empress finished!");
        updateHUD(p);
    }

    /**
     * Vérifie si {@code target} se trouve dans le champ de vision approximatif de {@code caster}.
     * Approximation par produit scalaire du vecteur de regard.
     */
    private boolean isInLineOfSight(Player caster, Player target) {
        // Both vectors have unit length, so dot is the cosine of the angle between the view and
        // the target. A value above 0 means the target is within 90 degrees of where the caster
        // looks, and no block test is made.
        Vector direction = caster.getEyeLocation().getDirection().normalize();
        Vector toTarget = target.getEyeLocation()
                .subtract(caster.getEyeLocation())
                .toVector().normalize();
        double dot = direction.dot(toTarget);
        return dot > 0.0; // joueur devant le caster
    }

    /**
     * Null-safe, and false for players who were never selected or have been deselected.
     */
    public boolean isDevourActive(Player p) {
        if (p == null) return false;
        return Boolean.TRUE.equals(devourActive.get(p.getUniqueId()));
    }

    public boolean isEmpressActive(Player p) {
        if (p == null) return false;
        return Boolean.TRUE.equals(empressActive.get(p.getUniqueId()));
    }
}
