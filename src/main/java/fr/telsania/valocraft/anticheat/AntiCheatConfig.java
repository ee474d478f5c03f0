/*
 * Reads the anticheat settings from the plugin's YAML configuration into plain fields and exposes
 * them through getters for the detection, violation and exemption code. load walks the "anticheat"
 * section group by group: a missing top section falls back to loadDefaults, a missing thresholds
 * or actions subsection falls back to its own default method, and each key read inside a present
 * section carries the same default as those methods. Calling load again overwrites every field,
 * which is how a reload takes effect on the same instance.
 */
package fr.telsania.valocraft.anticheat;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class AntiCheatConfig {

    // --- Global settings ---
    private boolean enabled;
    /**
     * Read from the top-level keys strict_mode, auto_kick and auto_ban; isEnabled, read from
     * enabled and defaulting to true, is what AntiCheatSystem.enable checks before creating the
     * logger, detection and violation manager.
     */
    private boolean strictMode;
    private boolean autoKick;
    private boolean autoBan;
    /**
     * Read from violation_reset_minutes, default 10 in both the key fallback and loadDefaults.
     */
    private int violationResetMinutes;

    // --- KillAura ---
    private int killAuraMaxAttacksPerSecond;
    private double killAuraMaxReach;
    private int killAuraViolationPoints;

    // --- Fly ---
    private double flyMaxVerticalVelocity;
    private int flyMaxAirTimeSeconds;
    private int flyViolationPoints;

    // --- Speed ---
    private double speedMaxHorizontalSpeed;
    private int speedViolationPoints;

    // --- No Fall ---
    private int noFallMinFallBlocks;
    private int noFallViolationPoints;

    // --- Reach ---
    private double reachMaxAttackDistance;
    private int reachViolationPoints;

    // --- AutoClicker ---
    private int autoClickerMaxCps;
    private int autoClickerMinIntervalMs;
    private int autoClickerViolationPoints;

    // --- Actions ---
    private boolean warningEnabled;
    /**
     * Message templates keep a {detection} placeholder; this class stores them as read and never
     * fills it in.
     */
    private String warningMessage;
    private boolean kickEnabled;
    private String kickMessage;
    /**
     * Thresholds are point totals: defaults are 10 for kick, 20 for temporary ban and 50 for
     * permanent ban, with both ban actions disabled unless the file turns them on.
     */
    private int kickThreshold;
    private boolean tempBanEnabled;
    private int tempBanDurationHours;
    private String tempBanMessage;
    private int tempBanThreshold;
    private boolean permBanEnabled;
    private String permBanMessage;
    private int permBanThreshold;

    // --- Exemptions ---
    private String bypassPermission;
    /**
     * AntiCheatSystem.isExempt compares the player list against exact, case-sensitive names and
     * the world list against the player's current world name.
     */
    private List<String> exemptPlayers;
    private List<String> exemptWorlds;

    /**
     * Must be called before any getter is used, since the constructor sets nothing and every field
     * starts at its Java default until the first load.
     */
    public void load(FileConfiguration config) {
        ConfigurationSection ac = config.getConfigurationSection("anticheat");
        // With no anticheat section at all, every field including both lists comes from
        // loadDefaults and nothing else in the file is read.
        if (ac == null) { loadDefaults(); return; }

        enabled = ac.getBoolean("enabled", true);
        strictMode = ac.getBoolean("strict_mode", false);
        autoKick = ac.getBoolean("auto_kick", true);
        autoBan = ac.getBoolean("auto_ban", false);
        violationResetMinutes = ac.getInt("violation_reset_minutes", 10);

        ConfigurationSection th = ac.getConfigurationSection("thresholds");
        if (th != null) {
            // Keys such as "killaura.max_reach" use the dot path separator, so they read a
            // killaura subsection nested inside thresholds; any key that is missing falls back to
            // the literal given beside it, which matches loadDefaultThresholds.
            killAuraMaxAttacksPerSecond = th.getInt("killaura.max_attacks_per_second", 3);
            killAuraMaxReach = th.getDouble("killaura.max_reach", 4.5);
            killAuraViolationPoints = th.getInt("killaura.violation_points", 5);

            flyMaxVerticalVelocity = th.getDouble("fly.max_vertical_velocity", 0.5);
            flyMaxAirTimeSeconds = th.getInt("fly.max_air_time_seconds", 10);
            flyViolationPoints = th.getInt("fly.violation_points", 10);

            speedMaxHorizontalSpeed = th.getDouble("speed.max_horizontal_speed", 0.4);
            speedViolationPoints = th.getInt("speed.violation_points", 5);

            noFallMinFallBlocks = th.getInt("nofall.min_fall_damage_blocks", 3);
            noFallViolationPoints = th.getInt("nofall.violation_points", 5);

            reachMaxAttackDistance = th.getDouble("reach.max_attack_distance", 4.5);
            reachViolationPoints = th.getInt("reach.violation_points", 5);

            autoClickerMaxCps = th.getInt("autoclicker.max_cps", 20);
            autoClickerMinIntervalMs = th.getInt("autoclicker.min_click_interval_ms", 50);
            autoClickerViolationPoints = th.getInt("autoclicker.violation_points", 5);
        } else {
            // Only the threshold fields are defaulted here; the actions and exemptions groups
            // below are still read from the file.
            loadDefaultThresholds();
        }

        ConfigurationSection act = ac.getConfigurationSection("actions");
        if (act != null) {
            warningEnabled = act.getBoolean("warning.enabled", true);
            // These fallback strings repeat those in loadDefaultActions, so changing a default
            // message means editing both places to keep the two paths alike.
            warningMessage = act.getString("warning.message", "§c[AntiCheat] §7Avertissement: {detection}");
            kickEnabled = act.getBoolean("kick.enabled", true);
            kickMessage = act.getString("kick.message", "§c[AntiCheat] §7Kick for: {detection}");
            kickThreshold = act.getInt("kick.violation_threshold", 10);
            tempBanEnabled = act.getBoolean("temp_ban.enabled", false);
            tempBanDurationHours = act.getInt("temp_ban.duration_hours", 1);
            tempBanMessage = act.getString("temp_ban.message", "§c[AntiCheat] §7Temporarily banned for: {detection}");
            tempBanThreshold = act.getInt("temp_ban.violation_threshold", 20);
            permBanEnabled = act.getBoolean("perm_ban.enabled", false);
            permBanMessage = act.getString("perm_ban.message", "§c[AntiCheat] §7Permanently banned for: {detection}");
            permBanThreshold = act.getInt("perm_ban.violation_threshold", 50);
        } else {
            loadDefaultActions();
        }

        ConfigurationSection ex = ac.getConfigurationSection("exemptions");
        if (ex != null) {
            bypassPermission = ex.getString("bypass_permission", "valocraft.anticheat.bypass");
            // getStringList gives an empty list for an absent key, so these lists are non-null
            // once the section exists; the else branch covers the section itself being absent.
            exemptPlayers = ex.getStringList("exempt_players");
            exemptWorlds = ex.getStringList("exempt_worlds");
        } else {
            bypassPermission = "valocraft.anticheat.bypass";
            exemptPlayers = new ArrayList<>();
            exemptWorlds = new ArrayList<>();
        }
    }

    /**
     * Used only when the anticheat section is missing; it sets the same values the per-key
     * fallbacks in load would produce for an empty section.
     */
    private void loadDefaults() {
        enabled = true; strictMode = false; autoKick = true; autoBan = false; violationResetMinutes = 10;
        loadDefaultThresholds(); loadDefaultActions();
        bypassPermission = "valocraft.anticheat.bypass";
        exemptPlayers = new ArrayList<>(); exemptWorlds = new ArrayList<>();
    }

    /**
     * Mirrors the per-key fallbacks in load for the case where the thresholds subsection is
     * absent.
     */
    private void loadDefaultThresholds() {
        killAuraMaxAttacksPerSecond = 3; killAuraMaxReach = 4.5; killAuraViolationPoints = 5;
        flyMaxVerticalVelocity = 0.5; flyMaxAirTimeSeconds = 10; flyViolationPoints = 10;
        speedMaxHorizontalSpeed = 0.4; speedViolationPoints = 5;
        noFallMinFallBlocks = 3; noFallViolationPoints = 5;
        reachMaxAttackDistance = 4.5; reachViolationPoints = 5;
        autoClickerMaxCps = 20; autoClickerMinIntervalMs = 50; autoClickerViolationPoints = 5;
    }

    private void loadDefaultActions() {
        warningEnabled = true; warningMessage = "§c[AntiCheat] §7Avertissement: {detection}";
        kickEnabled = true; kickMessage = "§c[AntiCheat] §7Kick for: {detection}"; kickThreshold = 10;
        tempBanEnabled = false; tempBanDurationHours = 1; tempBanMessage = "§c[AntiCheat] §7Temporarily banned for: {detection}"; tempBanThreshold = 20;
        permBanEnabled = false; permBanMessage = "§c[AntiCheat] §7Permanently banned for: {detection}"; permBanThreshold = 50;
    }

    // Getters
    public boolean isEnabled() { return enabled; }
    public boolean isStrictMode() { return strictMode; }
    public boolean isAutoKick() { return autoKick; }
    public boolean isAutoBan() { return autoBan; }
    public int getViolationResetMinutes() { return violationResetMinutes; }
    public int getKillAuraMaxAttacksPerSecond() { return killAuraMaxAttacksPerSecond; }
    public double getKillAuraMaxReach() { return killAuraMaxReach; }
    public int getKillAuraViolationPoints() { return killAuraViolationPoints; }
    public double getFlyMaxVerticalVelocity() { return flyMaxVerticalVelocity; }
    public int getFlyMaxAirTimeSeconds() { return flyMaxAirTimeSeconds; }
    public int getFlyViolationPoints() { return flyViolationPoints; }
    public double getSpeedMaxHorizontalSpeed() { return speedMaxHorizontalSpeed; }
    public int getSpeedViolationPoints() { return speedViolationPoints; }
    public int getNoFallMinFallBlocks() { return noFallMinFallBlocks; }
    public int getNoFallViolationPoints() { return noFallViolationPoints; }
    public double getReachMaxAttackDistance() { return reachMaxAttackDistance; }
    public int getReachViolationPoints() { return reachViolationPoints; }
    public int getAutoClickerMaxCps() { return autoClickerMaxCps; }
    public int getAutoClickerMinIntervalMs() { return autoClickerMinIntervalMs; }
    public int getAutoClickerViolationPoints() { return autoClickerViolationPoints; }
    public boolean isWarningEnabled() { return warningEnabled; }
    public String getWarningMessage() { return warningMessage; }
    public boolean isKickEnabled() { return kickEnabled; }
    public String getKickMessage() { return kickMessage; }
    public int getKickThreshold() { return kickThreshold; }
    public boolean isTempBanEnabled() { return tempBanEnabled; }
    public int getTempBanDurationHours() { return tempBanDurationHours; }
    public String getTempBanMessage() { return tempBanMessage; }
    public int getTempBanThreshold() { return tempBanThreshold; }
    public boolean isPermBanEnabled() { return permBanEnabled; }
    public String getPermBanMessage() { return permBanMessage; }
    public int getPermBanThreshold() { return permBanThreshold; }
    public String getBypassPermission() { return bypassPermission; }
    /**
     * Returns the stored list itself, so a caller that adds to it changes the exemptions until the
     * next load replaces the list.
     */
    public List<String> getExemptPlayers() { return exemptPlayers; }
    public List<String> getExemptWorlds() { return exemptWorlds; }
}
