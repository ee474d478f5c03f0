/*
 * Reads the plugin's configuration for economy amounts, round counts, timers, menu titles and the
 * minimum player count, using a built-in default for each key. No values are cached here: every
 * getter asks the plugin's current configuration, so a reload() changes what later calls return.
 */
package fr.telsania.valocraft.config;

import fr.telsania.valocraft.ValoCraft;

public class VCConfig {
    private final ValoCraft plugin;
    
    public VCConfig(ValoCraft plugin) {
        this.plugin = plugin;
        // Bukkit copies the bundled config.yml into the plugin folder only when no file is there
        // yet, so an edited file is never overwritten.
        plugin.saveDefaultConfig();
    }
    
    public void reload() {
        // Re-reads the file from disk; values already fetched by callers are not refreshed.
        plugin.reloadConfig();
    }
    
    public int getStartingCredits() {
        // Every getter follows this pattern: the second argument is used when the key is absent,
        // so an empty file still gives 800 starting credits, 13 rounds to win out of 24, and so
        // on.
        return plugin.getConfig().getInt("economy.starting-credits", 800);
    }
    
    public int getMaxCredits() {
        return plugin.getConfig().getInt("economy.max-credits", 9000);
    }
    
    public int getRoundWinBonus() {
        return plugin.getConfig().getInt("economy.round-win-bonus", 3000);
    }
    
    public int getRoundLossBonus() {
        return plugin.getConfig().getInt("economy.round-loss-bonus", 1900);
    }
    
    public int getKillBonus() {
        return plugin.getConfig().getInt("economy.kill-bonus", 200);
    }
    
    public int getAssistBonus() {
        return plugin.getConfig().getInt("economy.assist-bonus", 150);
    }
    
    public int getSpikePlantBonus() {
        return plugin.getConfig().getInt("economy.spike-plant-bonus", 300);
    }
    
    public int getSpikeDefuseBonus() {
        return plugin.getConfig().getInt("economy.spike-defuse-bonus", 300);
    }
    
    public int getMaxRounds() {
        return plugin.getConfig().getInt("rounds.max-rounds", 24);
    }
    
    public int getRoundsToWin() {
        return plugin.getConfig().getInt("rounds.rounds-to-win", 13);
    }
    
    public int getBuyPhaseDuration() {
        return plugin.getConfig().getInt("timers.buy-phase", 30);
    }
    
    public int getRoundDuration() {
        return plugin.getConfig().getInt("timers.round", 100);
    }
    
    public int getRoundEndDuration() {
        return plugin.getConfig().getInt("timers.round-end", 7);
    }
    
    public int getHalfTimeDuration() {
        return plugin.getConfig().getInt("timers.half-time", 15);
    }
    
    public int getSpikeTimer() {
        return plugin.getConfig().getInt("timers.spike", 45);
    }
    
    public int getDefuseTime() {
        return plugin.getConfig().getInt("timers.defuse", 7);
    }
    
    public int getPlantTime() {
        return plugin.getConfig().getInt("timers.plant", 4);
    }
    
    public String getTeamChatPrefix() {
        // Text values keep their § colour codes exactly as written in the file.
        return plugin.getConfig().getString("team-chat.prefix", "§7[TEAM] ");
    }
    
    public String getAgentSelectorTitle() {
        return plugin.getConfig().getString("agent-selector.title", "§c§lChoix de l'Agent");
    }
    
    public String getShopTitle() {
        return plugin.getConfig().getString("shop.title", "§6§lValoCraft Shop");
    }
    
    public int getMinPlayers() {
        return plugin.getConfig().getInt("game.min-players", 2);
    }
}
