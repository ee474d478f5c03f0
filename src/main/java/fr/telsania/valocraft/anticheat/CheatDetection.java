package fr.telsania.valocraft.anticheat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Contient la logique pure de détection pour chaque type de triche.
 */
public class CheatDetection {

    // === Données de suivi par joueur ===
    private final Map<UUID, Location> lastLocations  = new ConcurrentHashMap<>();
    private final Map<UUID, Long>     lastMoveTime   = new ConcurrentHashMap<>();
    private final Map<UUID, Integer>  airTicks       = new ConcurrentHashMap<>();
    private final Map<UUID, Double>   lastGroundY    = new ConcurrentHashMap<>();

    // KillAura
    private final Map<UUID, Deque<Long>> attackTimestamps = new ConcurrentHashMap<>();

    // AutoClicker
    private final Map<UUID, Deque<Long>> clickTimestamps = new ConcurrentHashMap<>();

    private final AntiCheatConfig config;

    public CheatDetection(AntiCheatConfig config) {
        this.config = config;
    }

    // =========================================================================
    // FLY / FLIGHT
    // =========================================================================

    /**
     * Vérifie si le joueur vole sans autorisation.
     * @return true si triche détectée
     */
    public boolean checkFly(Player player) {
        if (player == null) return false;
        if (player.isFlying() || player.getAllowFlight() || player.getGameMode() == GameMode.CREATIVE
                || player.getGameMode() == GameMode.SPECTATOR) {
            // Allowed flight clears the counter so airtime from flying is not carried over once
            // flight ends.
            airTicks.remove(player.getUniqueId());
            return false;
        }

        if (!player.isOnGround()) {
            int ticks = airTicks.getOrDefault(player.getUniqueId(), 0) + 1;
            airTicks.put(player.getUniqueId(), ticks);

            // Upward velocity only counts after more than 5 airborne calls in a row, so the rising
            // part of a normal jump is ignored; Jump Boost exempts it entirely.
            double vy = player.getVelocity().getY();
            // Si le joueur a une vélocité verticale positive après un saut prolongé
            if (vy > config.getFlyMaxVerticalVelocity() && ticks > 5) {
                // Vérifier les effets de saut (Jump Boost) pour éviter les faux positifs
                if (!hasJumpBoostEffect(player)) {
                    return true;
                }
            }

            // En l'air depuis trop longtemps sans tomber
            int maxAirTicks = config.getFlyMaxAirTimeSeconds() * 20;
            // The counter grows by one per call, so the seconds setting only holds when this runs
            // once per tick; 3 seconds allows 60 calls.
            if (ticks > maxAirTicks) {
                return true;
            }
        } else {
            // Landing resets the counter and records the height that calculateFallHeight measures
            // from.
            airTicks.put(player.getUniqueId(), 0);
            lastGroundY.put(player.getUniqueId(), player.getLocation().getY());
        }
        return false;
    }

    // =========================================================================
    // SPEED HACK
    // =========================================================================

    /**
     * Vérifie si le joueur dépasse la vitesse autorisée.
     * @return true si triche détectée
     */
    public boolean checkSpeed(Player player, Location from, Location to) {
        if (player == null || from == null || to == null) return false;
        if (player.isInsideVehicle()) return false; // Dans un véhicule, vitesse légitime

        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        double horizontalSpeed = Math.sqrt(dx * dx + dz * dz);

        double maxSpeed = config.getSpeedMaxHorizontalSpeed();

        // Prendre en compte l'effet de vitesse (Speed potion) si présent
        if (player.hasPotionEffect(PotionEffectType.SPEED)) {
            // hasPotionEffect was just true; requireNonNull makes a null result fail here with a
            // NullPointerException.
            int amplifier = Objects.requireNonNull(
                    player.getPotionEffect(PotionEffectType.SPEED)).getAmplifier();
            // Each Speed level adds 0.2 to the allowed distance, and amplifier 0 is level I. With
            // a base of 0.7, Speed II (amplifier 1) allows 0.7 + 0.4 = 1.1.
            maxSpeed += 0.2 * (amplifier + 1);
        }

        return horizontalSpeed > maxSpeed;
    }

    // =========================================================================
    // KILL AURA
    // =========================================================================

    /**
     * Vérifie les indicateurs de KillAura.
     * @param attacker  Le joueur qui attaque
     * @param victim    La cible
     * @return true si suspicion de KillAura
     */
    public boolean checkKillAura(Player attacker, Player victim) {
        if (attacker == null || victim == null) return false;

        UUID uid = attacker.getUniqueId();
        long now = System.currentTimeMillis();

        // Per attacker, the window holds the current attack plus those at most 1000 ms older, so
        // its size is the attack count over the last second.
        Deque<Long> times = attackTimestamps.computeIfAbsent(uid, k -> new ArrayDeque<>());
        times.addLast(now);

        // Ne conserver que les dernières 1000ms
        while (!times.isEmpty() && (now - times.peekFirst()) > 1000) {
            times.pollFirst();
        }

        // Trop d'attaques par seconde
        int attacksPerSecond = times.size();
        // Strictly greater: a limit of 10 still allows exactly 10 attacks in the window.
        if (attacksPerSecond > config.getKillAuraMaxAttacksPerSecond()) {
            return true;
        }

        // Vérifier l'angle de vue (si la cible est derrière)
        Vector toVictim = victim.getLocation().subtract(attacker.getLocation()).toVector().normalize();
        Vector lookDir  = attacker.getLocation().getDirection().normalize();
        // Both vectors are unit length, so the dot product is the cosine of the angle between the
        // look direction and the victim. A value of -0.5 is 120 degrees, so only targets more than
        // 120 degrees off the view line are flagged.
        double dot = toVictim.dot(lookDir);

        // Si dot < -0.5, la cible est à > 120° (derrière)
        if (dot < -0.5) {
            return true;
        }

        return false;
    }

    // =========================================================================
    // REACH
    // =========================================================================

    /**
     * Vérifie si le joueur attaque à une distance impossible.
     * @return true si triche détectée
     */
    public boolean checkReach(Player attacker, Player victim) {
        if (attacker == null || victim == null) return false;

        double distance = attacker.getLocation().distance(victim.getLocation());
        return distance > config.getReachMaxAttackDistance();
    }

    // =========================================================================
    // NO FALL
    // =========================================================================

    /**
     * Vérifie si le joueur reçoit des dégâts de chute anormalement faibles
     * après avoir chuté de grande hauteur.
     * @param fallHeight hauteur de chute calculée
     * @return true si suspicion
     */
    public boolean checkNoFall(Player player, double fallHeight) {
        if (player == null) return false;

        // Slow Falling = chute lente = NoFall potentiellement légitime via potion
        if (player.hasPotionEffect(PotionEffectType.SLOW_FALLING)) return false;

        // Jump Boost = affecte les dégâts de chute
        if (player.hasPotionEffect(PotionEffectType.JUMP_BOOST)) return false;

        // Any fall reaching the configured height counts, equality included.
        return fallHeight >= config.getNoFallMinFallBlocks();
    }

    // =========================================================================
    // AUTO CLICKER
    // =========================================================================

    /**
     * Vérifie la cadence de clics pour détecter un autoclicker.
     * Les autoclickers cliquent à intervalles presque identiques.
     * @return true si suspicion
     */
    public boolean checkAutoClicker(Player player) {
        if (player == null) return false;

        UUID uid = player.getUniqueId();
        long now = System.currentTimeMillis();

        Deque<Long> clicks = clickTimestamps.computeIfAbsent(uid, k -> new ArrayDeque<>());
        clicks.addLast(now);

        // Garder les dernières 1000ms
        while (!clicks.isEmpty() && (now - clicks.peekFirst()) > 1000) {
            clicks.pollFirst();
        }

        int cps = clicks.size();
        if (cps > config.getAutoClickerMaxCps()) {
            return true;
        }

        // Vérifier la variance des intervalles (autoclicker = intervalles très réguliers)
        if (clicks.size() >= 5) {
            // At least 5 clicks give 4 intervals in ms. Clicks at 0, 50, 100, 150, 200 give
            // intervals of 50, mean 50 and variance 0; they are flagged when the configured
            // minimum interval is above 50.
            List<Long> timestamps = new ArrayList<>(clicks);
            List<Long> intervals  = new ArrayList<>();
            for (int i = 1; i < timestamps.size(); i++) {
                intervals.add(timestamps.get(i) - timestamps.get(i - 1));
            }
            double mean = intervals.stream().mapToLong(Long::longValue).average().orElse(0);
            double variance = intervals.stream()
                    .mapToDouble(t -> Math.pow(t - mean, 2))
                    .average().orElse(0);

            // Variance très faible = intervalles trop réguliers = autoclicker
            if (variance < 10 && mean < config.getAutoClickerMinIntervalMs()) {
                return true;
            }
        }

        return false;
    }

    // =========================================================================
    // CLEANUP
    // =========================================================================

    public void cleanupPlayer(UUID uuid) {
        // Drops every piece of per-player state kept here; a new per-player map also needs a
        // removal here.
        lastLocations.remove(uuid);
        lastMoveTime.remove(uuid);
        airTicks.remove(uuid);
        lastGroundY.remove(uuid);
        attackTimestamps.remove(uuid);
        clickTimestamps.remove(uuid);
    }

    // =========================================================================
    // HELPERS
    // =========================================================================

    private boolean hasJumpBoostEffect(Player player) {
        return player.hasPotionEffect(PotionEffectType.JUMP_BOOST);
    }

    public double calculateFallHeight(Player player, Location current) {
        // With no recorded ground height the fall is 0. The result is positive below the last
        // ground height and negative above it.
        Double groundY = lastGroundY.get(player.getUniqueId());
        if (groundY == null) return 0;
        return groundY - current.getY();
    }
}
