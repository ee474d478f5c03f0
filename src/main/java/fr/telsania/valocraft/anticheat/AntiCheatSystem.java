/*
 * Wires the anticheat together: enable loads the config and, if it is on, creates the logger,
 * detection, violation manager, event listener and command handler. The listener feeds movement,
 * attack, fall-damage and click events into the handle methods, each of which asks CheatDetection
 * whether a check fails and, if so, records points through ViolationManager with a short detail
 * string. Exemptions combine a bypass permission, two config lists and an in-memory set filled by
 * commands; the accessors near the end serve AntiCheatCommands.
 */
package fr.telsania.valocraft.anticheat;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AntiCheatSystem {

    private final JavaPlugin plugin;
    private AntiCheatConfig config;
    private AntiCheatLogger logger;
    private ViolationManager violationManager;
    private CheatDetection detection;
    private AntiCheatListener listener;
    private AntiCheatCommands commands;

    /** Exemptions ajoutées à chaud par les commandes (non persistantes) */
    private final Set<String> runtimeExemptions = ConcurrentHashMap.newKeySet();

    public AntiCheatSystem(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void enable() {
        config = new AntiCheatConfig();
        config.load(plugin.getConfig());

        // Returning here leaves the logger, detection and violation manager null, so isSystemReady
        // stays false and every handle method does nothing until enable runs again with the
        // setting on.
        if (!config.isEnabled()) {
            plugin.getLogger().info("[AntiCheat] System disabled in config.yml.");
            return;
        }

        logger = new AntiCheatLogger(plugin.getDataFolder(), plugin.getLogger());
        detection = new CheatDetection(config);
        violationManager = new ViolationManager(plugin, config, logger);

        // The detection and violation manager are created before the listener is registered, so
        // the first event already finds them in place.
        listener = new AntiCheatListener(plugin, this);
        plugin.getServer().getPluginManager().registerEvents(listener, plugin);

        // Enregistrer les commandes
        commands = new AntiCheatCommands(this);
        // getCommand yields null when plugin.yml does not declare the command, so registration is
        // skipped with a warning rather than failing the whole enable.
        if (plugin.getCommand("anticheat") != null) {
            plugin.getCommand("anticheat").setExecutor(commands);
            plugin.getCommand("anticheat").setTabCompleter(commands);
        } else {
            plugin.getLogger().warning("[AntiCheat] Commande 'anticheat' absente de plugin.yml !");
        }

        logger.logInfo("Anti-cheat system enabled (strict mode: " + config.isStrictMode() + ")");
    }

    public void reload() {
        plugin.reloadConfig();
        // Refills the existing config instance rather than replacing it, so components built with
        // that instance read the new values without being recreated.
        config.load(plugin.getConfig());
        logger.logInfo("Configuration reloaded.");
    }

    public void disable() {
        if (logger != null) logger.logInfo("Anti-cheat system disabled.");
    }

    // --- Event handlers ---

    public void handleMove(Player player, Location from, Location to) {
        if (!isSystemReady()) return;

        if (detection.checkFly(player)) {
            // The check result alone decides the flag; the vertical velocity is read again only to
            // put it in the detail text.
            double vy = player.getVelocity().getY();
            violationManager.addViolation(player, "Fly", config.getFlyViolationPoints(),
                    "VelocityY=" + String.format("%.3f", vy));
        }

        if (detection.checkSpeed(player, from, to)) {
            double dx = to.getX() - from.getX();
            double dz = to.getZ() - from.getZ();
            // Horizontal distance between the two positions, ignoring height: a move of 0.3 on X
            // and 0.4 on Z gives 0.5, logged as "0.500".
            double speed = Math.sqrt(dx * dx + dz * dz);
            violationManager.addViolation(player, "Speed", config.getSpeedViolationPoints(),
                    "Vitesse=" + String.format("%.3f", speed));
        }
    }

    public void handleAttack(Player attacker, Player victim) {
        if (!isSystemReady()) return;

        if (detection.checkKillAura(attacker, victim)) {
            violationManager.addViolation(attacker, "KillAura", config.getKillAuraViolationPoints(),
                    "Cible=" + victim.getName());
        }

        if (detection.checkReach(attacker, victim)) {
            double dist = attacker.getLocation().distance(victim.getLocation());
            violationManager.addViolation(attacker, "Reach", config.getReachViolationPoints(),
                    "Distance=" + String.format("%.2f", dist));
        }
    }

    public void handleFallDamage(Player player, double damage) {
        if (!isSystemReady()) return;

        double fallHeight = detection.calculateFallHeight(player, player.getLocation());
        // A violation needs both exactly zero damage and a failed NoFall check for the computed
        // height; any nonzero damage skips the check, though the height is still computed.
        if (damage == 0 && detection.checkNoFall(player, fallHeight)) {
            violationManager.addViolation(player, "NoFall", config.getNoFallViolationPoints(),
                    "Chute=" + String.format("%.1f", fallHeight) + " blocks, damage=0");
        }
    }

    public void handleClick(Player player) {
        if (!isSystemReady()) return;

        if (detection.checkAutoClicker(player)) {
            violationManager.addViolation(player, "AutoClicker", config.getAutoClickerViolationPoints(),
                    "Abnormal CPS detected");
        }
    }

    public void cleanupPlayer(UUID uuid) {
        if (detection != null) detection.cleanupPlayer(uuid);
    }

    // --- Exemptions ---

    public boolean isExempt(Player player) {
        // A null player counts as exempt; otherwise any one match exempts: the bypass permission,
        // the exact name in the config list, the lower-cased name in the runtime set, or the
        // current world in the exempt world list.
        if (player == null) return true;
        if (player.hasPermission(config.getBypassPermission())) return true;
        String name = player.getName();
        if (config.getExemptPlayers().contains(name)) return true;
        if (runtimeExemptions.contains(name.toLowerCase())) return true;
        if (config.getExemptWorlds().contains(player.getWorld().getName())) return true;
        return false;
    }

    public void addExemption(String playerName) {
        // Names are stored lower-cased so "Abc" and "abc" refer to the same runtime exemption,
        // matching the lower-cased lookup in isExempt.
        runtimeExemptions.add(playerName.toLowerCase());
        if (logger != null) logger.logInfo("Exemption added : " + playerName);
    }

    public void removeExemption(String playerName) {
        runtimeExemptions.remove(playerName.toLowerCase());
        if (logger != null) logger.logInfo("Exemption removed: " + playerName);
    }

    // --- Accesseurs pour les commandes ---

    public int getViolationPoints(UUID uuid) { return violationManager.getPoints(uuid); }
    public List<String> getViolationHistory(UUID uuid) { return violationManager.getHistory(uuid); }
    public void clearViolations(UUID uuid) { violationManager.clearViolations(uuid); }
    public Map<UUID, Integer> getAllViolators() { return violationManager.getAllViolators(); }

    private boolean isSystemReady() {
        // All four must be set: the config is loaded even when the system is disabled, but
        // detection and violationManager exist only after an enable that got past the enabled
        // check.
        return config != null && config.isEnabled() && detection != null && violationManager != null;
    }

    // --- Getters globaux ---

    public AntiCheatConfig getConfig() { return config; }
    public AntiCheatLogger getLogger() { return logger; }
    public ViolationManager getViolationManager() { return violationManager; }
    public CheatDetection getDetection() { return detection; }
}
