package fr.telsania.valocraft.mvp;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.economy.EconomyManager;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.stats.PlayerStats;
import fr.telsania.valocraft.stats.StatsManager;

import java.util.Collection;
import java.util.Comparator;

import org.bukkit.entity.Player;

/**
 * Awards end-of-round MVP by kill count.
 *
 * Awarded : +500 credits to the MVP player.
 */
public class RoundMVPManager {

    private final ValoCraft plugin;
    private final StatsManager statsManager;
    private final EconomyManager economy;
    private final GameManager gameManager;

    private static final int MVP_BONUS = 500;

    public RoundMVPManager(ValoCraft plugin, StatsManager sm, EconomyManager em, GameManager gm) {
        this.plugin = plugin;
        this.statsManager = sm;
        this.economy = em;
        this.gameManager = gm;
    }

    /**
     * Display the round MVP and award the bonus.
     *
     * @param players Players participating in the round
     */
    public void announceRoundMVP(Collection<Player> players) {
        if (players.isEmpty()) {
            return;
        }

        // Find the player with the most kills this round (GameManager's round kills). On a kill
        // tie, max keeps the first player in the collection's order.
        Player mvpPlayer = players.stream()
                .max(Comparator.comparingInt(gameManager::getRoundKills))
                .orElse(null);
        PlayerStats mvp = statsManager.getStats(mvpPlayer);
        // Null when the player has no stats entry yet.
        if (mvp == null) {
            return;
        }
        int kills = gameManager.getRoundKills(mvpPlayer);

        // Notify everyone
        gameManager.getAllPlayers().forEach(p ->
                p.sendMessage("§e§l🏆 Round MVP : §f" + mvp.getPlayerName()
                        + " §8-- §c" + kills + "K §9" + mvp.getAssists() + "A"));

        // Award bonus
        if (mvpPlayer != null && mvpPlayer.isOnline()) {
            economy.addCredits(mvpPlayer, MVP_BONUS);
            mvpPlayer.sendMessage("§e+§l" + MVP_BONUS + " §r§7credits (MVP bonus !)");
        }
    }
}
