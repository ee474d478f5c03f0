/*
 * Keeps a running total of violation points and a short history for each player, and punishes them
 * when set limits are reached. addViolation adds points, writes a timestamped history line and a
 * log entry, then schedules triggerActions on the main thread with the new total. triggerActions
 * tests the limits from most to least severe, and only the first one reached is applied. A
 * repeating task started by the constructor removes each player whose last violation is older than
 * the reset window, which clears their points and history together.
 */
package fr.telsania.valocraft.anticheat;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Gère le système de points de violation par joueur et les actions
 * automatiques (avertissement, kick, ban).
 */
public class ViolationManager {

    // === Données par joueur ===
    private static class PlayerViolations {
        /**
         * Running total, only lowered when the whole entry is removed by clearViolations or the
         * reset task.
         */
        int points = 0;
        /**
         * Wall-clock time of the latest addViolation call, the reference the reset task measures
         * from.
         */
        long lastViolationMs = 0;
        final Deque<String> history = new ArrayDeque<>(); // max 50 entrées
    }

    /**
     * Entries are created on a player's first violation; a missing entry means zero points and an
     * empty history.
     */
    private final Map<UUID, PlayerViolations> violations = new ConcurrentHashMap<>();

    private final JavaPlugin plugin;
    private final AntiCheatConfig config;
    private final AntiCheatLogger logger;

    /**
     * The reset timer is scheduled here, so the config must already be loaded, and each new
     * instance schedules its own timer.
     */
    public ViolationManager(JavaPlugin plugin, AntiCheatConfig config, AntiCheatLogger logger) {
        this.plugin  = plugin;
        this.config  = config;
        this.logger  = logger;
        startResetTask();
    }

    // =========================================================================
    // AJOUT DE VIOLATION
    // =========================================================================

    /**
     * Ajoute des points de violation à un joueur et déclenche les actions nécessaires.
     *
     * @param player    Le joueur
     * @param detection Nom de la détection (ex: "FLY", "SPEED", etc.)
     * @param points    Nombre de points à ajouter
     * @param detail    Détail de la détection
     */
    public void addViolation(Player player, String detection, int points, String detail) {
        if (player == null) return;

        UUID uid = player.getUniqueId();
        PlayerViolations pv = violations.computeIfAbsent(uid, k -> new PlayerViolations());

        pv.points += points;
        pv.lastViolationMs = System.currentTimeMillis();

        // Ajouter à l'historique
        String entry = String.format("[%s] %s (%s) +%d pts → total: %d",
                new SimpleDateFormat("HH:mm:ss").format(new Date()),
                detection, detail, points, pv.points);
        // The oldest line is dropped before the new one is added, so a history holding 50 lines
        // still holds 50 afterwards.
        if (pv.history.size() >= 50) pv.history.pollFirst();
        pv.history.addLast(entry);

        // Logger la détection
        logger.logDetection(player.getName(), detection, detail, pv.points);

        // Déclencher les actions (dans le thread principal)
        final int totalPoints = pv.points;
        // The total is copied first, so the scheduled task acts on the value reached by this call
        // even if more points arrive before it runs.
        Bukkit.getScheduler().runTask(plugin, () -> triggerActions(player, detection, totalPoints));
    }

    // =========================================================================
    // ACCÈS AUX DONNÉES
    // =========================================================================

    public int getPoints(UUID uuid) {
        PlayerViolations pv = violations.get(uuid);
        // Unknown players report 0 rather than null.
        return pv == null ? 0 : pv.points;
    }

    public List<String> getHistory(UUID uuid) {
        PlayerViolations pv = violations.get(uuid);
        if (pv == null) return Collections.emptyList();
        // Returns a copy, oldest line first, so callers cannot change the stored history.
        return new ArrayList<>(pv.history);
    }

    public void clearViolations(UUID uuid) {
        violations.remove(uuid);
    }

    public Map<UUID, Integer> getAllViolators() {
        // Players with a total of 0 or less are left out, and the order comes from the concurrent
        // map's iteration rather than from points.
        Map<UUID, Integer> result = new LinkedHashMap<>();
        violations.forEach((uuid, pv) -> {
            if (pv.points > 0) result.put(uuid, pv.points);
        });
        return result;
    }

    // =========================================================================
    // ACTIONS AUTOMATIQUES
    // =========================================================================

    private void triggerActions(Player player, String detection, int totalPoints) {
        // The player may have disconnected between the scheduling and the run of this task.
        if (!player.isOnline()) return;

        // Bannissement PERMANENT
        if (config.isPermBanEnabled() && totalPoints >= config.getPermBanThreshold()) {
            // Checks run from most to least severe and each ends with return: with kick at 20,
            // temporary ban at 50 and permanent ban at 100, a total of 60 gives only the temporary
            // ban.
            String msg = config.getPermBanMessage().replace("{detection}", detection);
            logger.logAction(player.getName(), "PERM_BAN",
                    detection + " (" + totalPoints + " pts)");
            player.kickPlayer(msg);
            // A null expiry date makes this a ban with no end; the player is kicked first, then
            // added to the name ban list.
            Bukkit.getBanList(BanList.Type.NAME).addBan(
                    player.getName(), msg, null, "AntiCheat");
            broadcastToAdmins("§c[AntiCheat] §7" + player.getName() +
                    " §cwas permanently banned §7(" + detection + ")");
            return;
        }

        // Bannissement TEMPORAIRE
        if (config.isTempBanEnabled() && totalPoints >= config.getTempBanThreshold()) {
            String msg = config.getTempBanMessage().replace("{detection}", detection);
            // The long literal keeps the multiplication in long: 24 hours gives 86 400 000 ms
            // after the current time.
            Date expiry = new Date(System.currentTimeMillis() +
                    config.getTempBanDurationHours() * 3600000L);
            logger.logAction(player.getName(), "TEMP_BAN",
                    detection + " (" + totalPoints + " pts)");
            player.kickPlayer(msg);
            Bukkit.getBanList(BanList.Type.NAME).addBan(
                    player.getName(), msg, expiry, "AntiCheat");
            broadcastToAdmins("§c[AntiCheat] §7" + player.getName() +
                    " §cwas banned §e" + config.getTempBanDurationHours() + "h §7(" + detection + ")");
            return;
        }

        // KICK
        if (config.isKickEnabled() && totalPoints >= config.getKickThreshold()) {
            String msg = config.getKickMessage().replace("{detection}", detection);
            logger.logAction(player.getName(), "KICK", detection + " (" + totalPoints + " pts)");
            player.kickPlayer(msg);
            broadcastToAdmins("§c[AntiCheat] §7" + player.getName() +
                    " §cwas kicked §7(" + detection + ")");
            return;
        }

        // AVERTISSEMENT
        if (config.isWarningEnabled() && totalPoints >= 5) {
            // The warning limit is a fixed 5 points rather than a config value, and a warning
            // never removes the player.
            String msg = config.getWarningMessage().replace("{detection}", detection);
            player.sendMessage(msg);
            logger.logAction(player.getName(), "WARNING", detection + " (" + totalPoints + " pts)");
        }
    }

    /**
     * Notifie tous les joueurs avec la permission administrateur.
     */
    private void broadcastToAdmins(String message) {
        // Staff with the admin permission and the server console receive the same line.
        Bukkit.getOnlinePlayers().stream()
                .filter(p -> p.hasPermission("valocraft.anticheat.admin"))
                .forEach(p -> p.sendMessage(message));
        Bukkit.getConsoleSender().sendMessage(message);
    }

    // =========================================================================
    // RESET PÉRIODIQUE
    // =========================================================================

    private void startResetTask() {
        // Minutes are converted to ticks at 20 per second: 10 minutes gives 12 000 ticks. The task
        // runs on the main thread, like addViolation, so no entry is removed while it is updated.
        long intervalTicks = (long) config.getViolationResetMinutes() * 60 * 20;
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long now = System.currentTimeMillis();
            // The window is the same number of minutes as the timer period: 10 minutes gives 600
            // 000 ms.
            long limitMs = config.getViolationResetMinutes() * 60_000L;
            // A player who went a full window without a new violation loses all their points at
            // once, not gradually.
            violations.entrySet().removeIf(entry -> {
                PlayerViolations pv = entry.getValue();
                return (now - pv.lastViolationMs) >= limitMs;
            });
        }, intervalTicks, intervalTicks);
    }
}
