/*
 * Keeps per-player kill, death, assist and damage totals in a map keyed by UUID. Each record is
 * created on first use, so the record methods can update it without null checks. The getters read
 * the same map and return 0 for players with no record, and the score methods derive points from
 * kills and assists. recordKill also passes the killer to the economy for a bonus when an economy
 * was supplied. Entries stay until clear() empties the map.
 */
package fr.telsania.valocraft.stats;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.economy.EconomyManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class StatsManager {

    private final ValoCraft plugin;
    private final EconomyManager economy;
    private final Map<UUID, PlayerStats> stats = new HashMap<>();

    public StatsManager(ValoCraft plugin, EconomyManager economy) {
        this.plugin  = plugin;
        this.economy = economy;
    }

   
    /**
     * computeIfAbsent keeps the first record, so a later call never resets totals or renames the
     * entry, even if the player's name has changed.
     */
    public void initPlayer(Player p) {
        stats.computeIfAbsent(p.getUniqueId(), id -> new PlayerStats(id, p.getName()));
    }

    public PlayerStats getStats(Player p) { return stats.get(p.getUniqueId()); }
    /**
     * HashMap.values() is a live view: it reflects later additions and clear(), and its iteration
     * order is not defined.
     */
    public Collection<PlayerStats> getAllStats() { return stats.values(); }

    public void recordKill(Player killer, Player victim) {
        // Both sides are created first so the two get calls below cannot return null.
        initPlayer(killer);
        initPlayer(victim);
        stats.get(killer.getUniqueId()).addKill();
        stats.get(victim.getUniqueId()).addDeath();
        // Without an economy the kill is still counted and only the bonus is skipped.
        if (economy != null) economy.giveKillBonus(killer);
    }
    
    public void recordAssist(Player assistant) {
        initPlayer(assistant);
        stats.get(assistant.getUniqueId()).addAssist();
    }
    
    public void recordDamage(Player attacker, int damage) {
        initPlayer(attacker);
        stats.get(attacker.getUniqueId()).addDamage(damage);
    }
    
   
    public void broadcastRoundStats(Collection<Player> players) {
        // All lines are built before sending, so every viewer receives the same list in the same
        // order; players with no record add no line.
        List<String> messages = new ArrayList<>();
        players.forEach(p -> {
            PlayerStats s = stats.get(p.getUniqueId());
            if (s != null) {
                messages.add("§7" + s.getPlayerName()
                    + " §8-- §c" + s.getKills() + "K §9" + s.getAssists() + "A §8" + s.getDeaths() + "D");
            }
        });
        players.forEach(viewer -> messages.forEach(viewer::sendMessage));
    }
    
    public void resetRoundStats() {}

    public void clear() { stats.clear(); }

    public int getKills(Player player) {
        PlayerStats s = stats.get(player.getUniqueId());
        return s != null ? s.getKills() : 0;
    }

    public int getDeaths(Player player) {
        PlayerStats s = stats.get(player.getUniqueId());
        return s != null ? s.getDeaths() : 0;
    }

    public int getAssists(Player player) {
        PlayerStats s = stats.get(player.getUniqueId());
        return s != null ? s.getAssists() : 0;
    }

    // Kills per death; with no deaths the kill count itself
    public double getKDA(Player player) {
        PlayerStats s = stats.get(player.getUniqueId());
        if (s == null) return 0.0;
        int kills  = s.getKills();
        int deaths = s.getDeaths();
        // For example, 5 kills and 2 deaths give 2.5, and 5 kills with 0 deaths give 5.0.
        return deaths == 0 ? kills : (double) kills / deaths;
    }

    // Kills of the current round: GameManager counts them and zeroes them at each round start
    public int getRoundKills(Player player) {
        return plugin.getGameManager().getRoundKills(player);
    }

    public int getScoreAtk(Player player) {
        PlayerStats s = stats.get(player.getUniqueId());
        // For example, 3 kills and 2 assists give 300 + 100 = 400.
        return s != null ? s.getKills() * 100 + s.getAssists() * 50 : 0;
    }

    public int getScoreDef(Player player) {
        PlayerStats s = stats.get(player.getUniqueId());
        return s != null ? s.getKills() * 100 : 0;
    }

    public int getScore(Player player) {
        // Kills count in both parts, so 3 kills and 2 assists give 400 + 300 = 700.
        return getScoreAtk(player) + getScoreDef(player);
    }

    public void recordDeath(Player player) {
        initPlayer(player);
        stats.get(player.getUniqueId()).addDeath();
    }
}
