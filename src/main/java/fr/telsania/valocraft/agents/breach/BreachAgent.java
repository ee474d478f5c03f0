/*
 * Implements an agent whose four ability hooks each call one effect: a stun flash three blocks
 * ahead, a shockwave that moves forward one step per tick, a blinding flash that depends on where
 * each player is facing, and five rings of ground damage that grow outward. Two UUID-keyed maps
 * count the remaining uses of the first two abilities. Each of those abilities checks its charges,
 * then its cooldown, then fires, spends a charge and starts the cooldown. Cooldowns are stored and
 * checked through the inherited isOnCooldown, setCooldown and resetCooldowns. Effects that play
 * out over time run as tasks on the plugin's scheduler.
 */
package fr.telsania.valocraft.agents.breach;

import fr.telsania.valocraft.agents.Agent;
import fr.telsania.valocraft.smoke.SmokeManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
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

public class BreachAgent extends Agent {

    /**
     * Cooldowns are in seconds.
     */
    private static final int AFTERSHOCK_COOLDOWN_S = 35;
    /**
     * Each constant is passed to setCooldown under a fixed string key ("aftershock", "faultline",
     * "flashpoint", "ultimate"), and that key must match the one isOnCooldown checks in the same
     * method.
     */
    private static final int FAULT_LINE_COOLDOWN_S = 20;
    private static final int FLASHPOINT_COOLDOWN_S = 25;
    private static final int ULTIMATE_COOLDOWN_S = 120;

    // Faut tracker les charges ici
    private final Map<UUID, Integer> aftershockCharges = new HashMap<>();
    /**
     * A missing entry is read through getOrDefault as full charges (2 for Aftershock, 3 for Fault
     * Line), so a player who never went through onSelect still starts full.
     */
    private final Map<UUID, Integer> faultLineCharges = new HashMap<>();

    public BreachAgent(JavaPlugin plugin, SmokeManager smokeManager) {
        super(plugin, "Breach", "§c", "Initiateur");
    }

    @Override public String getName() { return "Breach"; }
    @Override public String getRole() { return "Initiateur"; }
    @Override public String getDescription() { return "Breach and stun specialist - able to disorient enemies"; }
    @Override public String getDisplayName() { return "§c§lBreach §7- §cInitiateur"; }

    @Override
    public void onSelect(Player player) {
        // Reset charges
        resetCharges(player);

        player.sendMessage("§a§lBreach §aselected!");
        player.sendMessage("§e[C] Aftershock §7- Flash stun (2 charges)");
        player.sendMessage("§e[Q] Fault Line §7- Onde de choc (3 charges)");
        player.sendMessage("§e[E] Flashpoint §7- Flash aveuglant");
        player.sendMessage("§6§l[X] Rolling Thunder §7- Tremblement de terre");
    }

    @Override
    public void onDeselect(Player player) {
        // Only cooldowns are cleared here; the charge entries stay until resetCharges overwrites
        // them on the next onSelect or round reset.
        resetCooldowns(player);
        player.sendMessage("§cBreach deselected.");
    }

    @Override
    public void onRoundReset(Player player) {
        // Each round starts with 2 Aftershock and 3 Fault Line uses and no ability cooling down.
        resetCharges(player);
        resetCooldowns(player);
    }

    @Override
    public void useAbility1(Player player) {
        // Aftershock
        useAftershock(player);
    }

    @Override
    public void useAbility2(Player player) {
        // Fault Line
        useFaultLine(player);
    }

    @Override
    public void useSignature(Player player) {
        // Flashpoint
        useFlashpoint(player);
    }

    @Override
    public void useUltimate(Player player) {
        // Rolling Thunder
        useRollingThunder(player);
    }

    // === ABILITIES ===

    private void useAftershock(Player player) {
        UUID id = player.getUniqueId();
        int charges = aftershockCharges.getOrDefault(id, 2);

        // Charges are checked before the cooldown, so with no charges left the player gets the
        // out-of-charges message even while the cooldown is still running.
        if (charges <= 0) {
            player.sendMessage("§cPlus de charges Aftershock !");
            return;
        }

        if (isOnCooldown(player, "aftershock")) {
            player.sendMessage("§cAftershock en cooldown !");
            return;
        }

        // flash dans la direction vue
        Location flashLoc = player.getEyeLocation().add(player.getLocation().getDirection().multiply(3));
        // getDirection is a unit vector, so the stun centre is 3 blocks along the look line; eyes
        // at (0, 65.6, 0) looking along +X give (3, 65.6, 0).
        createFlashStun(flashLoc, player);

        // The charge is spent and the cooldown started only after the effect fires; both early
        // returns leave charges and cooldown unchanged.
        aftershockCharges.put(id, charges - 1);
        setCooldown(player, "aftershock", AFTERSHOCK_COOLDOWN_S);

        // charges-1 equals the value just stored, so the first use from the default 2 reports 1
        // remaining.
        player.sendMessage("§eAftershock ! §7(" + (charges-1) + " charges restantes)");
        player.playSound(player.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.0f, 1.5f);
    }

    private void useFaultLine(Player player) {
        UUID id = player.getUniqueId();
        int charges = faultLineCharges.getOrDefault(id, 3);

        if (charges <= 0) {
            player.sendMessage("§cPlus de charges Fault Line !");
            return;
        }

        if (isOnCooldown(player, "faultline")) {
            player.sendMessage("§cFault Line en cooldown !");
            return;
        }

        // Onde de choc directionnelle
         createShockwave(player.getEyeLocation(), player.getLocation().getDirection(), player);

        // Same order as Aftershock: the wave is already scheduled before the charge drops from 3
        // to 2 and the 20 s cooldown starts.
        faultLineCharges.put(id, charges - 1);
        setCooldown(player, "faultline", FAULT_LINE_COOLDOWN_S);

        player.sendMessage("§eFault Line ! §7(" + (charges-1) + " charges restantes)");
        player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 0.8f, 1.2f);
    }

    private void useFlashpoint(Player player) {
        // Flashpoint and Rolling Thunder have no charges; only the cooldown limits them.
        if (isOnCooldown(player, "flashpoint")) {
            player.sendMessage("§cFlashpoint en cooldown !");
            return;
        }

        // Flash aveuglant
        Location flashLoc = player.getEyeLocation();
        // The flash is centred on the caster's own eyes, and createBlindingFlash does not skip the
        // caster, so the facing test alone decides whether the caster is blinded.
        createBlindingFlash(flashLoc);

        setCooldown(player, "flashpoint", FLASHPOINT_COOLDOWN_S);

        player.sendMessage("§eFlashpoint !");
        player.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.0f, 0.5f);
    }

    private void useRollingThunder(Player player) {
        if (isOnCooldown(player, "ultimate")) {
            player.sendMessage("§cRolling Thunder en cooldown !");
            return;
        }

        // tremblement de terre au sol
        createEarthquake(player.getLocation());

        setCooldown(player, "ultimate", ULTIMATE_COOLDOWN_S);

        player.sendMessage("§6§lROLLING THUNDER !");
        player.playSound(player.getLocation(), Sound.ENTITY_WITHER_DEATH, 1.0f, 0.8f);
        player.getWorld().spawnParticle(Particle.EXPLOSION, player.getLocation(), 5, 2, 1, 2, 0.1);
    }

    // === EFFETS ===

    private void createFlashStun(Location loc, Player caster) {
        // Flash visuel
        loc.getWorld().spawnParticle(Particle.FLASH, loc, 20, 1, 1, 1, 0.1);
        loc.getWorld().spawnParticle(Particle.SONIC_BOOM, loc, 10, 0.5, 0.5, 0.5, 0.05);

        // Étourdissement dans un rayon
        loc.getWorld().getNearbyEntities(loc, 3, 3, 3).forEach(entity -> {
            // The search area is a box reaching 3 blocks each way, not a sphere. The caster is
            // always inside it and is skipped.
            if (entity instanceof Player target && target != null && !target.equals(caster)) {
                // Appliquer slowness et blindness
                target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 5));
                // Durations are in ticks (20 per second): slowness amplifier 5 for 3 s, blindness
                // for 2 s.
                target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 0));
                target.sendMessage("§c§lFLASH STUN !");
                target.playSound(target.getLocation(), Sound.ENTITY_PLAYER_HURT, 1.0f, 0.5f);
            }
        });
    }

    /**
     * Each call schedules its own repeating task, starting at once and repeating every tick; the
     * runnable's own distance field means several casts run independent waves. loc and direction
     * are cloned before scaling, so the objects passed in are never changed.
     */
    private void createShockwave(Location loc, Vector direction, Player caster) {
        new BukkitRunnable() {
            double distance = 0;

            @Override
            public void run() {
                // The wave moves 0.5 blocks per tick along a unit direction, so it runs 31 times
                // (distance 0 to 15), about 1.5 s. It starts at the caster's eyes, so the caster
                // is skipped.
                if (distance > 15) {
                    cancel();
                    return;
                }

                // The wave position is the start point plus direction times distance; at distance
                // 2.5 it is 2.5 blocks along the look line.
                Location current = loc.clone().add(direction.clone().multiply(distance));

                // Particules de l'onde
                current.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, current, 5, 0.3, 0.3, 0.3, 0.1);
                current.getWorld().spawnParticle(Particle.CRIT, current, 3, 0.2, 0.2, 0.2, 0.05);

                // Effet sur les joueurs
                current.getWorld().getNearbyEntities(current, 1.5, 1.5, 1.5).forEach(entity -> {
                    // The 1.5-block box moves only 0.5 blocks per tick, so a player in the path
                    // can be damaged and slowed on several ticks in a row.
                    if (entity instanceof Player target && target != null && !target.equals(caster)) {
                        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 2));
                        target.damage(1);
                    }
                });

                distance += 0.5;
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    /**
     * Hits every player in an 8-block box around the point, including the caster, but only if the
     * player is facing the point closely enough.
     */
    private void createBlindingFlash(Location loc) {
        // Grand flash
        loc.getWorld().spawnParticle(Particle.FLASH, loc, 50, 3, 3, 3, 0.2);
        loc.getWorld().spawnParticle(Particle.END_ROD, loc, 30, 2, 2, 2, 0.1);

        // Cécité puissante
        loc.getWorld().getNearbyEntities(loc, 8, 8, 8).forEach(entity -> {
            if (entity instanceof Player target && target != null) {
                // Vérifier si le joueur regarde vers le flash
                Vector toFlash = loc.toVector().subtract(target.getLocation().toVector()).normalize();
                Vector lookDir = target.getLocation().getDirection();

                // 0.7 allows an angle of about 45.6 degrees. For the caster, toFlash points
                // straight up, because the flash sits at the caster's eyes above their feet. The
                // caster is therefore blinded only when looking more than about 44 degrees upward.
                if (toFlash.dot(lookDir) > 0.7) { // Angle de vue
                    // Blindness lasts 4 s and slowness amplifier 1 lasts 3 s.
                    target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 80, 0));
                    target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
                    target.sendMessage("§c§lFLASH !");
                    target.playSound(target.getLocation(), Sound.ENTITY_PLAYER_HURT, 1.0f, 1.5f);
                }
            }
        });
    }

    /**
     * Schedules five one-shot tasks with delays i*10 ticks: at 0, 10, 20, 30 and 40 ticks, each
     * running one ring.
     */
    private void createEarthquake(Location loc) {
        // Créer des ondes de choc concentriques
        for (int i = 0; i < 5; i++) {
            final int wave = i;
            new BukkitRunnable() {
                @Override
                public void run() {
                    // The radius grows 3 blocks per wave: 5, 8, 11, 14, 17.
                    double radius = 5 + (wave * 3);

                    // Particules circulaires
                    Location waveLoc = loc.clone();
                    // 36 points, 10 degrees apart. At radius 5 they are under 1 block apart and
                    // each checks a 2-block box, so one player can be inside several points' boxes;
                    // hit holds who this wave has already hit, so each is hit once per wave.
                    Set<Player> hit = new HashSet<>();
                    for (int angle = 0; angle < 360; angle += 10) {
                        double rad = Math.toRadians(angle);
                        // The points lie on a flat circle at the caster's feet height; angle 90 at
                        // radius 5 gives an offset of (0, 0, 5) up to floating-point error.
                        double x = Math.cos(rad) * radius;
                        double z = Math.sin(rad) * radius;

                        Location point = waveLoc.clone().add(x, 0, z);
                        point.getWorld().spawnParticle(Particle.EXPLOSION, point, 3, 0.5, 0.5, 0.5, 0.1);
                        point.getWorld().spawnParticle(Particle.SONIC_BOOM, point, 2, 0.3, 0.3, 0.3, 0.05);

                        // Dégâts au sol
                        point.getWorld().getNearbyEntities(point, 2, 2, 2).forEach(entity -> {
                            // hit is a new set for each wave, so a player reached by two different
                            // waves is damaged by both.
                            if (entity instanceof Player target && target != null && hit.add(target)) {
                                target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 3));
                                target.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 100, 0));
                                // Each hit deals 2 damage, with slowness amplifier 3 for 3 s and
                                // nausea for 5 s.
                                target.damage(2);
                                target.sendMessage("§6§lTREMBLEMENT DE TERRE !");
                            }
                        });
                    }

                    // Son à chaque vague
                    loc.getWorld().playSound(loc, Sound.ENTITY_WITHER_SHOOT, 1.0f, 0.5f);
                }
            }.runTaskLater(plugin, i * 10);
        }
    }

    /**
     * Overwrites both counts with the full values, which are the same defaults the ability methods
     * use when an entry is missing.
     */
    private void resetCharges(Player player) {
        UUID id = player.getUniqueId();
        aftershockCharges.put(id, 2);
        faultLineCharges.put(id, 3);
    }
}
