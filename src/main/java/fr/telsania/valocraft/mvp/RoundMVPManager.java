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
        // The collection is only checked for emptiness here; the MVP itself is picked from every
        // entry returned by getAllStats.
        if (players.isEmpty()) {
            return;
        }

        // Find the player with the most kills
        PlayerStats mvp = statsManager.getAllStats().stream()
                .max(Comparator.comparingInt(PlayerStats::getKills))
                .orElse(null);
        // Null only when getAllStats is empty. On a kill tie, max keeps the first entry in
        // getAllStats order.
        if (mvp == null) {
            return;
        }

        // Looked up by UUID, so the bonus only goes to an MVP who is still connected. The
        // announcement below is sent even when this is null.
        Player mvpPlayer = plugin.getServer().getPlayer(mvp.getPlayerId());

        // Notify everyone
        gameManager.getAllPlayers().forEach(p ->
                p.sendMessage("§e§l🏆 Round MVP : §f" + mvp.getPlayerName()
                        + " §8-- §c" + mvp.getKills() + "K §9" + mvp.getAssists() + "A"));

        // Award bonus
        if (mvpPlayer != null && mvpPlayer.isOnline()) {
            economy.addCredits(mvpPlayer, MVP_BONUS);
            mvpPlayer.sendMessage("§e+§l" + MVP_BONUS + " §r§7credits (MVP bonus !)");
        }
    }
}
