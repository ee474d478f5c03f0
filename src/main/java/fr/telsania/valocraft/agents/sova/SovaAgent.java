/*
 * Runs the Sova agent's four abilities, each gated by a named cooldown and, where relevant, by a
 * per-player flag. Each ability launches a projectile and schedules a Bukkit task that checks it
 * every tick until it lands, dies or times out, then applies an area effect around that point.
 * Per-player state lives in maps keyed by UUID: recon arrows, the drone, the Hunter's Fury arrow
 * count and drone marks. onSelect seeds that state, onRoundReset clears and reseeds it, and
 * onDeselect removes it. Team membership from the GameManager decides who is hit, revealed or
 * notified, and recon glow removal spares drone-marked targets.
 */
package fr.telsania.valocraft.agents.sova;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.agents.Agent;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * State is held in maps keyed by player UUID, so one instance can serve several Sova players at
 * once.
 */
public class SovaAgent extends Agent {

    // =============================================
    // COOLDOWN KEYS
    // =============================================
    private static final String CD_SHOCK_BOLT   = "sova_shock_bolt";
    /**
     * These keys name the four cooldowns in the base class. Each ability checks its key before
     * casting and sets it after, and onRoundReset sets all four to zero.
     */
    private static final String CD_RECON_BOLT   = "sova_recon_bolt";
    private static final String CD_OWL_DRONE    = "sova_owl_drone";
    private static final String CD_HUNTERS_FURY = "sova_hunters_fury";

    // =============================================
    // CONSTANTES
    // =============================================
    // C - Shock Bolt
    private static final int    SHOCK_COOLDOWN        = 25;
    /**
     * Damage is subtracted straight from health. The radius is the half-width of the box scanned
     * around the impact, so 3.0 covers a 6x6x6 box.
     */
    private static final double SHOCK_DAMAGE          = 40.0;
    private static final double SHOCK_RADIUS          = 3.0;
    /**
     * At 20 ticks per second, 60 ticks last 3 seconds.
     */
    private static final int    SHOCK_WEAKNESS_TICKS  = 60; // Application de l'effet WEAKNESS

    // Q - Recon Bolt
    private static final int    RECON_COOLDOWN        = 35;
    /**
     * This is the sonar's life after landing. With a scan every 20 ticks it scans ten times, at
     * ticks 0, 20 and so on up to 180.
     */
    private static final int    RECON_DURATION_TICKS  = 200;
    /**
     * This is the half-width of the scan box, so enemies anywhere in a 16-block cube around the
     * landing point are revealed.
     */
    private static final double RECON_DETECT_RADIUS   = 8.0;

    // E - Owl Drone
    private static final int    DRONE_COOLDOWN        = 45;
    /**
     * The drone task stops after 120 ticks (6 seconds), or sooner if the snowball dies.
     */
    private static final int    DRONE_DURATION_TICKS  = 120;

    /**
     * This multiplies the look direction's unit vector, giving 0.6 blocks per tick at launch. The
     * Shock, Recon and Fury arrows use 2.5, 2.0 and 4.0.
     */
    private static final double DRONE_SPEED           = 0.6;

    // X - Hunter's Fury
    private static final int    FURY_COOLDOWN         = 100;
    /**
     * One arrow is fired per run of a timer whose period is the delay below. Arrows leave at ticks
     * 0, 10 and 20, and the fourth run at tick 30 ends the task.
     */
    private static final int    FURY_ARROW_COUNT      = 3;
    /**
     * Like Shock, this damage clamps health at zero. It applies to each enemy player in a box of
     * half-width 2 around each arrow's impact.
     */
    private static final double FURY_DAMAGE           = 50.0;
    private static final int    FURY_ARROW_DELAY_TICKS = 10;

    // =============================================
    // TAGS ENTITES (custom name identifiers)
    // =============================================
    private static final String TAG_SHOCK_ARROW   = "sova_shock_bolt";
    /**
     * Custom names are set invisible, so they only identify the entity. The shock and recon tags
     * hold the same strings as their cooldown keys, and the drone's name is written as a literal.
     */
    private static final String TAG_RECON_ARROW   = "sova_recon_bolt";
    private static final String TAG_FURY_ARROW    = "sova_fury_arrow";

    // =============================================
    // ETAT INTERNE
    // =============================================
    private final Map<UUID, Integer>       owlDroneActive      = new HashMap<>();
    /**
     * owlDroneActive only ever holds 1 and is read by presence alone. hunterArrowsRemaining counts
     * the burst arrows still to fire, and while it is above zero a new ultimate is refused.
     */
    private final Map<UUID, Integer>       hunterArrowsRemaining = new HashMap<>();
    /**
     * Recon arrows are kept here from launch until their sonar ends, so cleanup can remove them. A
     * removed arrow makes its flight or sonar task see it dead and finish.
     */
    private final Map<UUID, List<Entity>>  reconBoltEntities   = new HashMap<>();
    /**
     * This holds the drone snowball for each owner, so cleanup and hasActiveDrone can find it.
     */
    private final Map<UUID, Entity>        activeDrones        = new HashMap<>();
    /**
     * An entry here keeps the target's glow when a recon sonar ends.
     */
    private final Map<UUID, UUID>          droneMarkedPlayers  = new HashMap<>(); // [marked -> droneOwner]
    // =============================================
    // CONSTRUCTEUR
    // =============================================
    public SovaAgent(JavaPlugin plugin) {
        // The base class receives the name, a colour code and the role, while the getters below
        // return their own literals.
        super(plugin, "Sova", "§9", "Initiator");
    }

    // =============================================
    // METADONNEES
    // =============================================
    @Override
    public String getName() {
        return "Sova";
    }

    @Override
    public String getRole() {
        return "§9Initiator";
    }

    @Override
    public String getDescription() {
        return "§7Recon with sonar arrows. Reveals enemy positions.";
    }

    // =============================================
    // CYCLE DE VIE
    // =============================================

    @Override
    public void onSelect(Player p) {
        // This seeds an empty recon list and a zero burst count, the same state onRoundReset
        // restores.
        if (p == null) return;

        // Initialiser la liste des flèches de recon
        reconBoltEntities.put(p.getUniqueId(), new ArrayList<>());
        hunterArrowsRemaining.put(p.getUniqueId(), 0);
        p.sendMessage("§9[Sova] §7You selected §9Sova§7.");
        p.sendMessage("§7[C] §9Shock Bolt §8| §7[Q] §9Recon Bolt §8| §7[E] §9Owl Drone §8| §7[X] §9Hunter's Fury");
        // The particle burst is placed 2 blocks above the player's feet.
        p.getWorld().spawnParticle(Particle.END_ROD, p.getLocation().add(0, 2, 0), 15, 0.5, 0.5, 0.5, 0.05);
        p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_BOTTLE_THROW, 1.0f, 1.2f);
        updateHUD(p);
    }

    @Override
    public void onDeselect(Player p) {
        if (p == null) return;
        UUID uid = p.getUniqueId();

        // Nettoyer les entités spawnées par Sova
        cleanupReconBolts(uid);
        cleanupDrone(uid);

        // This drops every mark this Sova owns, so removeReconGlow no longer spares those targets.
        // Their glow is left for each mark's own timer to clear.
        droneMarkedPlayers.entrySet().removeIf(e -> e.getValue().equals(uid));

        // cleanupReconBolts empties the list but keeps its key, so the entry itself is removed
        // here.
        reconBoltEntities.remove(uid);
        hunterArrowsRemaining.remove(uid);
        owlDroneActive.remove(uid);
        activeDrones.remove(uid);
    }

    @Override
    public void onRoundReset(Player p) {
        if (p == null) return;
        UUID uid = p.getUniqueId();

        // Setting each cooldown to zero makes every ability ready at the round start.
        setCooldown(p, CD_SHOCK_BOLT, 0);
        setCooldown(p, CD_RECON_BOLT, 0);
        setCooldown(p, CD_OWL_DRONE, 0);
        setCooldown(p, CD_HUNTERS_FURY, 0);

        // Removing the recon arrows also ends their sonars, which see the arrow dead and clear the
        // glow.
        cleanupReconBolts(uid);
        cleanupDrone(uid);

        // A zero count makes a Hunter's Fury task that is still running stop at its next run.
        reconBoltEntities.put(uid, new ArrayList<>());
        hunterArrowsRemaining.put(uid, 0);
        owlDroneActive.remove(uid);
        // The targets of this Sova's drone marks stay glowing until each mark's 100-tick timer
        // runs.
        droneMarkedPlayers.entrySet().removeIf(e -> e.getValue().equals(uid));

        updateHUD(p);
    }

    // =============================================
    // C - SHOCK BOLT
    // Lance un projectile electrique. A l'impact,
    // explose dans un rayon de 3 blocs, applique
    // Weakness et inflige 40 points de degats.
    // =============================================
    @Override
    public void useAbility1(Player p) {
        if (p == null) return;

        // A cast on cooldown only shows the remaining time and spends nothing.
        if (isOnCooldown(p, CD_SHOCK_BOLT)) {
            long remaining = getRemainingCooldown(p, CD_SHOCK_BOLT);
            p.sendActionBar("§9[C] §cEn cooldown : §e" + remaining + "s");
            return;
        }

        // Crée la fleche via le moteur Bukkit
        Arrow arrow = p.launchProjectile(Arrow.class);
        // The launched arrow's velocity is replaced by 2.5 times the look direction.
        arrow.setVelocity(p.getLocation().getDirection().multiply(2.5));
        arrow.setCustomName(TAG_SHOCK_ARROW);
        arrow.setCustomNameVisible(false);
        // Players cannot collect the arrow if it lands before the task removes it.
        arrow.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
        // The caster's UUID is attached as a string under the key sova_shooter.
        arrow.setMetadata("sova_shooter", new FixedMetadataValue(plugin, p.getUniqueId().toString()));

        // Suivi du vol et impact
        new BukkitRunnable() {
            // ticks is checked before it is incremented, so a bolt that never lands detonates on
            // the 82nd run, when ticks is 81 (about 4 seconds).
            int ticks = 0;
            @Override
            public void run() {
                // Detonation happens wherever the arrow is when the check trips, whether on a
                // block, after it died, or still in the air at timeout.
                if (arrow.isDead() || arrow.isOnGround() || ticks > 80) {
                    detonateShockBolt(p, arrow.getLocation());
                    arrow.remove();
                    cancel();
                    return;
                }
                // Particules electrique pendant le vol
                arrow.getWorld().spawnParticle(Particle.ELECTRIC_SPARK,
                        arrow.getLocation(), 3, 0.1, 0.1, 0.1, 0);
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);

        p.playSound(p.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.0f, 0.8f);
        p.sendActionBar("§9[C] §7Shock Bolt fired!");
        // The cooldown starts at launch, not at impact.
        setCooldown(p, CD_SHOCK_BOLT, SHOCK_COOLDOWN);
        updateHUD(p);
    }

    // =============================================
    // Q - RECON BOLT
    // Lance une fleche sonar. A l'impact, revele
    // les ennemis proches pendant 10s (Glow).
    // =============================================
    @Override
    public void useAbility2(Player p) {
        if (p == null) return;

        if (isOnCooldown(p, CD_RECON_BOLT)) {
            long remaining = getRemainingCooldown(p, CD_RECON_BOLT);
            p.sendActionBar("§9[Q] §cEn cooldown : §e" + remaining + "s");
            return;
        }

        Arrow arrow = p.launchProjectile(Arrow.class);
        arrow.setVelocity(p.getLocation().getDirection().multiply(2.0));
        arrow.setCustomName(TAG_RECON_ARROW);
        arrow.setCustomNameVisible(false);
        arrow.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
        // Glowing outlines the arrow, so its path shows through blocks.
        arrow.setGlowing(true);

        // The arrow is tracked from launch so cleanup can remove it at any stage.
        reconBoltEntities.computeIfAbsent(p.getUniqueId(), k -> new ArrayList<>()).add(arrow);

        new BukkitRunnable() {
            int ticks = 0;
            @Override
            public void run() {
                // Flight times out when ticks > 100. Unlike Shock, the arrow is not removed here,
                // because the sonar task uses it as its lifetime signal.
                if (arrow.isDead() || arrow.isOnGround() || ticks > 100) {
                    activateReconSonar(p, arrow.getLocation(), arrow);
                    cancel();
                    return;
                }
                arrow.getWorld().spawnParticle(Particle.NOTE,
                        arrow.getLocation(), 2, 0.1, 0.1, 0.1, 0);
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);

        p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_BOTTLE_THROW, 1.0f, 1.0f);
        p.sendActionBar("§9[Q] §7Recon Bolt cast!");
        setCooldown(p, CD_RECON_BOLT, RECON_COOLDOWN);
        updateHUD(p);
    }

    // =============================================
    // E - OWL DRONE
    // Déploie un drone qui vole. Clic droit pour
    // marquer les ennemis à proximité (glow 5s).
    // =============================================
    @Override
    public void useSignature(Player p) {
        if (p == null) return;

        if (isOnCooldown(p, CD_OWL_DRONE)) {
            long remaining = getRemainingCooldown(p, CD_OWL_DRONE);
            p.sendActionBar("§9[E] §cEn cooldown : §e" + remaining + "s");
            return;
        }

        // Only one drone is allowed per player. The flag is set below and removed when the drone
        // task ends or cleanup runs.
        if (owlDroneActive.containsKey(p.getUniqueId())) {
            p.sendActionBar("§9[E] §cDrone already actif !");
            return;
        }

        // Spawner le drone comme boule de neige avec glow
        Snowball drone = p.launchProjectile(Snowball.class);
        drone.setVelocity(p.getLocation().getDirection().multiply(DRONE_SPEED));
        drone.setCustomName("sova_owl_drone");
        drone.setCustomNameVisible(false);
        drone.setGlowing(true);

        activeDrones.put(p.getUniqueId(), drone);
        p.sendActionBar("§9[E] §7Drone deployed! Right-click to mark.");
        p.playSound(p.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 1.5f);

        // Suivi du drone + detection de proximité
        new BukkitRunnable() {
            int ticks = 0;
            @Override
            public void run() {
                if (drone.isDead() || ticks >= DRONE_DURATION_TICKS) {
                    cleanupDrone(p.getUniqueId());
                    owlDroneActive.remove(p.getUniqueId());
                    if (p.isOnline()) p.sendActionBar("§9[E] §7Drone finished!");
                    cancel();
                    return;
                }
                // Trainee de particules END_ROD derriere le drone
                drone.getWorld().spawnParticle(Particle.END_ROD,
                        drone.getLocation(), 2, 0.05, 0.05, 0.05, 0);

                // Afficher les ennemis proches dans la barre d'action
                for (Entity nearby : drone.getNearbyEntities(5, 5, 5)) {
                    // Enemy players are looked for in a box of half-width 5 around the drone,
                    // every tick. With several enemies each message overwrites the action bar, so
                    // the last one found is shown.
                    if (nearby instanceof Player np && !isSameTeam(p, np)) {
                        p.sendActionBar("§9[Drone] §7Enemy nearby: §c" + np.getName());
                    }
                }
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);

        // The task's first run comes on a later server tick, so the flag is already in place when
        // that run can remove it.
        owlDroneActive.put(p.getUniqueId(), 1);
        setCooldown(p, CD_OWL_DRONE, DRONE_COOLDOWN);
        updateHUD(p);
    }

    // =============================================
    // X - HUNTER'S FURY
    // Tire 3 fleches en rafale qui font 50 degats
    // a l'impact.
    // =============================================
    @Override
    public void useUltimate(Player p) {
        if (p == null) return;

        if (isOnCooldown(p, CD_HUNTERS_FURY)) {
            long remaining = getRemainingCooldown(p, CD_HUNTERS_FURY);
            p.sendActionBar("§9[X] §cEn cooldown : §e" + remaining + "s");
            return;
        }

        // A positive count means a burst task is still firing. This check holds even if the
        // cooldown was cleared.
        if (hunterArrowsRemaining.getOrDefault(p.getUniqueId(), 0) > 0) {
            p.sendActionBar("§9[X] §cHunter's Fury already actif !");
            return;
        }

        // The count is set before scheduling so the task's first run sees 3 and fires.
        hunterArrowsRemaining.put(p.getUniqueId(), FURY_ARROW_COUNT);

        // Annoncer l'activation
        p.sendTitle("§9§lHUNTER'S FURY", "§7Triple arrow ready!", 10, 40, 10);
        p.sendActionBar("§9§l⚡ HUNTER'S FURY §8-- §e" + FURY_ARROW_COUNT + " arrows");
        p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SHOOT, 1.0f, 0.8f);

        // Planifier les 3 tirs avec un delai entre chaque
        new BukkitRunnable() {
            int arrowsFired = 0;
            @Override
            public void run() {
                // The map is read on every run, so a zero written elsewhere (onRoundReset) ends
                // the burst. The caster going offline ends it too.
                int remaining = hunterArrowsRemaining.getOrDefault(p.getUniqueId(), 0);
                if (arrowsFired < FURY_ARROW_COUNT && remaining > 0 && p.isOnline()) {
                    fireFuryArrow(p);
                    arrowsFired++;
                    // Trace: the count goes 3→2→1→0 over the runs at ticks 0, 10 and 20, and the
                    // run at tick 30 takes the else branch.
                    hunterArrowsRemaining.put(p.getUniqueId(), remaining - 1);
                    int left = FURY_ARROW_COUNT - arrowsFired;
                    // After the last arrow left is 0, so no count message is shown.
                    if (left > 0 && p.isOnline())
                        p.sendActionBar("§9§l⚡ HUNTER'S FURY §8-- §e" + left + " arrow(s)");
                } else {
                    // Writing 0 rather than removing the entry lets the re-cast check read zero.
                    hunterArrowsRemaining.put(p.getUniqueId(), 0);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, FURY_ARROW_DELAY_TICKS);

        // The cooldown starts when the burst begins, not when it ends.
        setCooldown(p, CD_HUNTERS_FURY, FURY_COOLDOWN);
        updateHUD(p);
    }

    // =============================================
    // MARQUAGE DRONE
    // Marque un joueur ennemi (glow 5s) pour le
    // compte du Sova qui le cible.
    // =============================================
    public void onDroneMark(Player p, Player target) {
        // This method does not itself check that the marker has a drone out.
        if (p == null || target == null) return;
        if (isSameTeam(p, target)) {
            p.sendActionBar("§9[Drone] §cYou can only mark an enemy!");
            return;
        }

        target.setGlowing(true);
        // A new mark by another Sova replaces the owner recorded for this target. Each mark records
        // its own copy of the owner's UUID, so its timer can tell it from a later mark.
        UUID mark = new UUID(p.getUniqueId().getMostSignificantBits(), p.getUniqueId().getLeastSignificantBits());
        droneMarkedPlayers.put(target.getUniqueId(), mark);
        p.sendActionBar("§9[Drone] §7" + target.getName() + " §7is marked!");
        target.sendActionBar("§9[Sova] §cYou were marked by a drone!");
        target.playSound(target.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 2.0f);

        // Retirer le glow après 5s
        new BukkitRunnable() {
            @Override
            public void run() {
                // 100 ticks (5 s) later. A later mark of the same target has replaced this one and
                // runs its own timer. Otherwise the map entry goes even if the target left, and the
                // glow is cleared on the target as online now (a rejoin gives a new Player).
                UUID owner = droneMarkedPlayers.get(target.getUniqueId());
                if (owner != null && owner != mark) return;
                droneMarkedPlayers.remove(target.getUniqueId());
                Player marked = Bukkit.getPlayer(target.getUniqueId());
                if (marked != null) {
                    marked.setGlowing(false);
                    marked.sendActionBar("§9[Sova] §7Marking finished.");
                }
            }
        }.runTaskLater(plugin, 100L);
    }

    /** Vrai tant que le drone de ce Sova est en vol. */
    public boolean hasActiveDrone(Player p) {
        // This stays true from deployment until cleanupDrone runs, which the drone task calls when
        // the snowball dies or times out.
        return activeDrones.containsKey(p.getUniqueId());
    }

    // =============================================
    // UTILITAIRES
    // =============================================

    /** Explosion electrique a l'impact du Shock Bolt */
    private void detonateShockBolt(Player caster, Location center) {
        // Particule d'explosion electrique
        center.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, center, 40, 1.5, 1.5, 1.5, 0.1);
        center.getWorld().playSound(center, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.2f, 1.5f);

        // A player at a box corner, about 5.2 blocks from the centre, is still hit.
        for (Entity e : center.getWorld().getNearbyEntities(center, SHOCK_RADIUS, SHOCK_RADIUS, SHOCK_RADIUS)) {
            if (!(e instanceof Player target)) continue;
            // A caster with no team counts as an enemy of itself and can be hit by its own bolt.
            if (isSameTeam(caster, target)) continue;

            // Example: 15 health minus 40 gives -25, which Math.max clamps to 0, since setHealth
            // rejects negative values.
            double newHealth = target.getHealth() - SHOCK_DAMAGE;
            target.setHealth(Math.max(0, newHealth));
            // Amplifier 0 is Weakness I, with ambient off and particles shown.
            target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, SHOCK_WEAKNESS_TICKS, 0, false, true));
            target.sendActionBar("§9[Sova] §cHit by a Shock Bolt!");
            target.playSound(target.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_IMPACT, 0.8f, 1.2f);
        }
    }

    /** Active le sonar du Recon Bolt : glow + notification alliés */
    private void activateReconSonar(Player caster, Location center, Arrow arrow) {
        center.getWorld().playSound(center, Sound.ENTITY_EXPERIENCE_BOTTLE_THROW, 1.5f, 0.5f);
        center.getWorld().spawnParticle(Particle.NOTE, center, 20, 1, 1, 1, 0);

        new BukkitRunnable() {
            int ticks = 0;
            @Override
            public void run() {
                // The sonar lives for 200 ticks or until its arrow is removed, as
                // cleanupReconBolts does. Either way the glow is cleared and the arrow is dropped
                // from the caster's list.
                if (ticks >= RECON_DURATION_TICKS || arrow.isDead()) {
                    removeReconGlow(caster, center);
                    arrow.remove();
                    // The empty default avoids a null after onDeselect has removed the caster's
                    // entry.
                    reconBoltEntities.getOrDefault(caster.getUniqueId(), Collections.emptyList()).remove(arrow);
                    cancel();
                    return;
                }

                // Scan toutes les secondes
                if (ticks % 20 == 0) {
                    // Glow set by a scan stays on until the sonar ends, so a player who leaves the
                    // box keeps glowing until then.
                    int enemiesDetected = scanAndReveal(caster, center);
                    // Only scans that found someone send a notice, so there is at most one per
                    // second.
                    if (caster.isOnline() && enemiesDetected > 0) {
                        notifyAllies(caster, "§9[SONAR] §7" + enemiesDetected + " enemy(ies) detected !");
                    }
                }

                // Petite particule au centre
                center.getWorld().spawnParticle(Particle.NOTE, center.clone().add(0, 0.5, 0), 3, 0.5, 0.2, 0.5, 0);
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /** Scanne les joueurs ennemis proches et leur applique Glow */
    private int scanAndReveal(Player caster, Location center) {
        int count = 0;
        // Every enemy player in the box is counted on each scan, including ones already glowing,
        // so the count reflects current presence rather than new detections.
        for (Entity e : center.getWorld().getNearbyEntities(center, RECON_DETECT_RADIUS, RECON_DETECT_RADIUS, RECON_DETECT_RADIUS)) {
            if (!(e instanceof Player target)) continue;
            if (isSameTeam(caster, target)) continue;
            target.setGlowing(true);
            target.sendActionBar("§9[Sova] §cYou are revealed by a sonar!");
            count++;
        }
        return count;
    }

    /**
     * Retire le glow appliqué par la recon quand le sonar s'éteint. Every enemy in the world is
     * cleared, not only those still in the area, so one revealed who walked out stops glowing too.
     */
    private void removeReconGlow(Player caster, Location center) {
        for (Player target : center.getWorld().getPlayers()) {
            if (isSameTeam(caster, target)) continue;
            // Ne pas retirer le glow si le joueur est marqué par le drone
            if (!droneMarkedPlayers.containsKey(target.getUniqueId())) {
                target.setGlowing(false);
            }
        }
    }

    /** Tire une fleche autonome de Hunter's Fury */
    private void fireFuryArrow(Player caster) {
        // Each fury arrow runs its own impact task, so all three can be in flight at once.
        Arrow arrow = caster.launchProjectile(Arrow.class);
        // At 4.0 this is the fastest projectile in this class.
        arrow.setVelocity(caster.getLocation().getDirection().multiply(4.0));
        arrow.setCustomName(TAG_FURY_ARROW);
        arrow.setCustomNameVisible(false);
        arrow.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
        arrow.setGlowing(true);
        arrow.setFireTicks(0);
        arrow.setMetadata("sova_shooter", new FixedMetadataValue(plugin, caster.getUniqueId().toString()));

        caster.playSound(caster.getLocation(), Sound.ENTITY_WITHER_SHOOT, 0.8f, 1.2f);

        // Surveiller l'impact
        new BukkitRunnable() {
            int ticks = 0;
            @Override
            public void run() {
                // Impact is judged as for Shock Bolt but with a 150-tick timeout, after which
                // damage lands at the arrow's position in the air.
                if (arrow.isDead() || arrow.isOnGround() || ticks > 150) {
                    applyFuryImpact(caster, arrow.getLocation());
                    arrow.remove();
                    cancel();
                    return;
                }
                // Mini trainee pour le tir
                arrow.getWorld().spawnParticle(Particle.DRAGON_BREATH,
                        arrow.getLocation(), 4, 0.05, 0.05, 0.05, 0.02);
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /** Applique les dégâts de Hunter's Fury à l'impact */
    private void applyFuryImpact(Player caster, Location center) {
        center.getWorld().spawnParticle(Particle.DRAGON_BREATH, center, 20, 0.5, 0.5, 0.5, 0.1);
        // Unlike Shock, there is no Weakness here. A player caught by several fury impacts takes
        // 50 from each.
        for (Entity e : center.getWorld().getNearbyEntities(center, 2, 2, 2)) {
            if (!(e instanceof Player target)) continue;
            if (isSameTeam(caster, target)) continue;
            double newHealth = target.getHealth() - FURY_DAMAGE;
            target.setHealth(Math.max(0, newHealth));
            target.sendActionBar("§9[Sova] §cHit by Hunter's Fury!");
        }
    }

    // =============================================
    // NETTOYAGE
    // =============================================

    private void cleanupReconBolts(UUID uid) {
        // With no entry, the empty default makes the loop and clear do nothing. With an entry, the
        // list is emptied but kept in the map.
        List<Entity> bolts = reconBoltEntities.getOrDefault(uid, Collections.emptyList());
        // Calling remove() on live arrows is what makes their flight and sonar tasks finish.
        for (Entity e : bolts) if (!e.isDead()) e.remove();
        bolts.clear();
    }

    private void cleanupDrone(UUID uid) {
        // This removes the snowball if it is still alive and clears both drone maps, which lifts
        // the cast block and makes hasActiveDrone false.
        Entity drone = activeDrones.get(uid);
        if (drone != null && !drone.isDead()) drone.remove();
        activeDrones.remove(uid);
        owlDroneActive.remove(uid);
    }

    // =============================================
    // HELPERS
    // =============================================

    private void notifyAllies(Player caster, String message) {
        // The equals check skips the caster here, so the caster gets the message exactly once,
        // after the loop, even with no team.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (!online.equals(caster) && isSameTeam(caster, online)) {
                online.sendActionBar(message);
            }
        }
        caster.sendActionBar(message);
    }

    /**
     * Teams are the match's, from the GameManager. A player with no match team is never on the
     * same team as anyone, including themselves, so they are treated as an enemy.
     */
    private boolean isSameTeam(Player a, Player b) {
        if (a == null || b == null) return false;
        // The plugin given to the constructor must be the ValoCraft instance, or this cast throws.
        GameManager gm = ((ValoCraft) plugin).getGameManager();
        Team teamA = gm.getPlayerTeam(a);
        Team teamB = gm.getPlayerTeam(b);
        if (teamA == null || teamB == null) return false;
        return teamA.equals(teamB);
    }
}
