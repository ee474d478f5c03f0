/*
 * Abstract base for playable agents: it holds per-player ability cooldowns and a boss-bar HUD that
 * shows them, and leaves selection, round reset and the four ability actions to subclasses.
 * setCooldown stores an end time, and isOnCooldown and getRemainingCooldown compare it with the
 * current clock. updateHUD reads the same map to build a title, creates a bar when it first has
 * something to show and drops it when nothing is active. The HUD is a snapshot taken at call time,
 * so the countdown only changes when updateHUD is called again; cleanup wipes all state for every
 * player.
 */
package fr.telsania.valocraft.agents;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class Agent implements Listener {
    protected final JavaPlugin plugin;
    private final String name;
    private final String color;
    private final String role;
    
    // Système de cooldowns
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();
    /**
     * One bar per player, created lazily in updateHUD and discarded by removeHUD or cleanup.
     */
    private final Map<UUID, BossBar> hudBars = new HashMap<>();
    
    protected Agent(JavaPlugin plugin, String name, String color, String role) {
        this.plugin = plugin;
        this.name = name;
        this.color = color;
        this.role = role;
    }
    
    /**
     * Getters de base
     */
    public abstract String getName(); // "Jett"
    public abstract String getRole(); // "Duelist"
    public abstract String getDescription(); // Description flavour
    
    /**
     * Uses the constructor's color and name fields, not the abstract getName().
     */
    public String getDisplayName() {
        return color + name;
    }
    
    public abstract void onSelect(Player player);
    
    public abstract void onDeselect(Player player);
    
    public abstract void onRoundReset(Player player);
    
    public abstract void useAbility1(Player player); // C
    
    public abstract void useAbility2(Player player); // Q
    
    public abstract void useSignature(Player player); // E
    
    public abstract void useUltimate(Player player); // X
    
    /**
     * Système de cooldowns
     */
    protected void setCooldown(Player player, String ability, int seconds) {
        UUID uuid = player.getUniqueId();
        cooldowns.computeIfAbsent(uuid, k -> new HashMap<>())
                 .put(ability, System.currentTimeMillis() + (seconds * 1000L));
    }
    
    /**
     * A missing player map or ability reads as not on cooldown; at the exact end millisecond it is
     * already false.
     */
    protected boolean isOnCooldown(Player player, String ability) {
        UUID uuid = player.getUniqueId();
        Map<String, Long> playerCooldowns = cooldowns.get(uuid);
        
        if (playerCooldowns == null) return false;
        
        Long cooldownEnd = playerCooldowns.get(ability);
        if (cooldownEnd == null) return false;
        
        return System.currentTimeMillis() < cooldownEnd;
    }
    
    protected int getRemainingCooldown(Player player, String ability) {
        UUID uuid = player.getUniqueId();
        Map<String, Long> playerCooldowns = cooldowns.get(uuid);
        
        if (playerCooldowns == null) return 0;
        
        Long cooldownEnd = playerCooldowns.get(ability);
        if (cooldownEnd == null) return 0;
        
        long remaining = cooldownEnd - System.currentTimeMillis();
        // Rounds up, so 1200 ms left reports 2 and 1 ms left reports 1, meaning a running cooldown
        // never shows 0.
        return remaining > 0 ? (int) Math.ceil(remaining / 1000.0) : 0;
    }
    
    protected void resetCooldowns(Player player) {
        UUID uuid = player.getUniqueId();
        Map<String, Long> playerCooldowns = cooldowns.get(uuid);
        // The inner map is kept but emptied, so the next updateHUD sees it empty and removes the
        // bar.
        if (playerCooldowns != null) playerCooldowns.clear();
    }
    
    public void updateHUD(Player player) {
        UUID uuid = player.getUniqueId();
        Map<String, Long> playerCooldowns = cooldowns.get(uuid);
        
        // No map, an emptied map, or (below) only expired entries all lead to the bar being
        // removed.
        if (playerCooldowns == null || playerCooldowns.isEmpty()) {
            removeHUD(player);
            return;
        }
        
        StringBuilder hudText = new StringBuilder(color + "§l" + name + " §r");
        boolean hasActiveCooldown = false;
        
        // Each ability with time left adds a "[NAME Ns]" segment, in the HashMap's iteration
        // order, which is not the order cooldowns were set.
        for (Map.Entry<String, Long> entry : playerCooldowns.entrySet()) {
            String ability = entry.getKey();
            int remaining = getRemainingCooldown(player, ability);
            
            if (remaining > 0) {
                hasActiveCooldown = true;
                hudText.append("§8[").append(ability.toUpperCase()).append(" §e").append(remaining).append("s§8] ");
            }
        }
        
        if (!hasActiveCooldown) {
            removeHUD(player);
            return;
        }
        
        // The player is added to the bar only when it is created; later calls just retitle the
        // existing bar.
        BossBar bossBar = hudBars.computeIfAbsent(uuid, k -> {
            BossBar bar = Bukkit.createBossBar("", BarColor.RED, BarStyle.SEGMENTED_6);
            bar.addPlayer(player);
            return bar;
        });
        
        // trim drops the space left after the last segment.
        bossBar.setTitle(hudText.toString().trim());
    }
    
    private void removeHUD(Player player) {
        UUID uuid = player.getUniqueId();
        BossBar bossBar = hudBars.remove(uuid);
        // removeAll detaches viewers before the bar reference is lost, otherwise it would stay on
        // their screen.
        if (bossBar != null) bossBar.removeAll();
    }
    
    public String getColor() {
        return color;
    }
    
    public void cleanup() {
        // Affects every player this agent has tracked, not just one.
        hudBars.values().forEach(BossBar::removeAll);
        hudBars.clear();
        cooldowns.clear();
    }
}
