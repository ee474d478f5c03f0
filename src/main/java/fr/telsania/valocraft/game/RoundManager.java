/*
 * Runs the cycle of a match: each round goes through a buy phase, a fight phase and a round-end
 * pause, with a half-time between the two halves. Each phase is chained to the next through one
 * shared countdown (runTimer) whose end callback starts the following phase; endRound can also cut
 * the fight short. currentRound and the game state held by GameManager decide which phase comes
 * next, and timerSeconds mirrors the live countdown for display.
 */
package fr.telsania.valocraft.game;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.arena.Arena;
import fr.telsania.valocraft.economy.EconomyManager;
import fr.telsania.valocraft.mvp.RoundMVPManager;
import fr.telsania.valocraft.spike.SpikeManager;
import fr.telsania.valocraft.stats.StatsManager;
import fr.telsania.valocraft.weapons.WeaponManager;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Gere les cycles de rounds : achat, combat, fin de round, mi-temps.
 */
public class RoundManager {

    private final ValoCraft plugin;
    private final GameManager gameManager;
    private final EconomyManager economyManager;
    private final WeaponManager weaponManager;

    /**
     * Stays 0 until the first round; nextRound increments it before every other check, and the
     * half-time also consumes a number.
     */
    private int currentRound = 0;
    /**
     * Copy of the running countdown, refreshed on every timer tick, so getters can show it while
     * the task holds its own counter.
     */
    private int timerSeconds = 0;
    /**
     * Only the most recent countdown; runTimer cancels it before replacing it, so at most one
     * countdown from this class runs at a time.
     */
    private BukkitTask timerTask;

    public RoundManager(ValoCraft plugin, GameManager gameManager,
                        EconomyManager economyManager, WeaponManager weaponManager) {
        this.plugin         = plugin;
        this.gameManager    = gameManager;
        this.economyManager = economyManager;
        this.weaponManager  = weaponManager;
    }

    // ─── Initialisation de la partie ─────────────────────────────────────────

    public void startFirstRound() {
        // Reset so that a new match started after an earlier one begins again at round 1.
        currentRound = 0;
        nextRound();
    }

    public void nextRound() {
        // With roundsToWin = 13, the call after round 13 yields 14, which triggers the half-time;
        // the call after the half-time yields 15, so the first round of the second half is
        // announced as ROUND 15.
        currentRound++;

        // Mi-temps juste apres le round numero getRoundsToWin(), sauf si une equipe a deja gagne
        if (currentRound == plugin.getVCConfig().getRoundsToWin() + 1 && !gameManager.hasWinner()) {
            // Returns without a buy phase; the half-time timer calls nextRound again once it ends.
            startHalfTime();
            return;
        }

        // Fin de partie si le nombre max de rounds est depasse ou si une equipe a gagne
        if (currentRound > plugin.getVCConfig().getMaxRounds() || gameManager.hasWinner()) {
            // The half-time check runs first, so the number roundsToWin + 1 can only end the game
            // if a team has already won.
            gameManager.endGame();
            return;
        }

        broadcast("\u00a78\u00a7m------------------------------");
        broadcast("\u00a7e\u00a7l  ROUND " + currentRound + " \u00a7r\u00a78/ \u00a7f" + plugin.getVCConfig().getMaxRounds());
        broadcast("\u00a78\u00a7m------------------------------");

        // Credits en debut de round
        if (currentRound > 1) {
            // Round 1 shows no credit bar; later rounds show the credits left after the previous
            // round-end bonus.
            sendRoundStartCreditBars();
        }

        startBuyPhase();
    }

    // ─── Phase d'achat ───────────────────────────────────────────────────────

    private void startBuyPhase() {
        // The state must be BUY_PHASE before the timer starts, because the countdown label reads
        // it.
        gameManager.setState(GameState.BUY_PHASE);
        timerSeconds = plugin.getVCConfig().getBuyPhaseDuration();

        teleportToSpawns();

        // Reset spike at the start of each round
        SpikeManager spike = plugin.getSpikeManager();
        if (spike != null) spike.reset();

        // Donner le kit de base (couteau) a chaque joueur
        for (Player p : gameManager.getAllPlayers()) {
            // Repeated every buy phase, and slot 4 is overwritten with a new shop item each time.
            weaponManager.giveKnife(p);
            // Slot 4 : item shop (coffre)
            // Overwrites whatever is in slot 4, every buy phase.
            p.getInventory().setItem(4, createShopItem());
            if (plugin.getStatsManager() != null) plugin.getStatsManager().initPlayer(p);
        }

        // The buy countdown hands over to startRound, which replaces this task with the fight
        // countdown.
        runTimer(plugin.getVCConfig().getBuyPhaseDuration(), this::startRound);
        broadcast("\u00a76\u00a7l\ud83d\uded2 BUY PHASE \u00a7r\u00a77-- \u00a7e" + plugin.getVCConfig().getBuyPhaseDuration() + "s");
    }

    // ─── Phase de combat ─────────────────────────────────────────────────────

    private void startRound() {
        // Set before the zone task is scheduled: that task cancels itself as soon as the state is
        // no longer ROUND.
        gameManager.setState(GameState.ROUND);
        gameManager.resetRoundKills();
        timerSeconds = plugin.getVCConfig().getRoundDuration();

        // Assign spike to a random attacker
        SpikeManager spike = plugin.getSpikeManager();
        if (spike != null) spike.assignSpikeToRandomAttacker();

        // Verification des zones de spike pendant le round
        new ZoneCheckTask(plugin, gameManager).runTaskTimer(plugin, 0L, 10L);

        // Reset des agents pour le nouveau round
        plugin.getAgentManager().onRoundReset(gameManager.getAllPlayers());

        broadcast("\u00a7c\u00a7l\u2694 FIGHT ! \u00a7r\u00a77" + plugin.getVCConfig().getRoundDuration() + "s");

        for (Player p : gameManager.getAllPlayers()) {
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.5f);
        }

        // Le timer de round se termine => Defenders gagnent
        runTimer(plugin.getVCConfig().getRoundDuration(), () ->
                endRound(Team.DEFENDER, "\u00a77Time's up -- \u00a79\u00a7lDefenders \u00a77win !")
        );
    }

    // ─── Fin de round ────────────────────────────────────────────────────────

    public void endRound(Team winner, String message) {
        // Guard against a second call in the same round, such as the countdown ending just after
        // another endRound call: only the first one scores.
        if (gameManager.getState() != GameState.ROUND) return;

        // Stops the fight countdown so its callback cannot award a second point to the defenders.
        cancelTimer();
        gameManager.setState(GameState.ROUND_END);
        gameManager.addScore(winner);

        // Respawn des joueurs morts
        gameManager.respawnDeadPlayers();

        // Stats de round : broadcast fin de manche puis reset pour le suivant
        StatsManager sm = plugin.getStatsManager();
        RoundMVPManager mvp = plugin.getMvpManager();
        if (sm != null) {
            // Stats are broadcast before resetRoundStats clears them; the MVP is only announced
            // when a stats manager exists.
            sm.broadcastRoundStats(gameManager.getAllPlayers());
            if (mvp != null) mvp.announceRoundMVP(gameManager.getAllPlayers());
            sm.resetRoundStats();
        }

        broadcast(message);
        // Printed after addScore, so the score shown includes the round just won.
        broadcast("  \u00a7cATK \u00a7f" + gameManager.getScore(Team.ATTACKER)
                + "  \u00a78|  \u00a79DEF \u00a7f" + gameManager.getScore(Team.DEFENDER));

        // Credits
        distributeRoundEndCredits(winner);

        // Nettoyer les items entre les rounds
        for (Player p : gameManager.getAllPlayers()) {
            weaponManager.clearWeapons(p);
        }

        // Pause puis prochain round
        timerSeconds = plugin.getVCConfig().getRoundEndDuration();
        // The pause countdown then calls nextRound, which either starts the next buy phase, the
        // half-time or the end of the game.
        runTimer(plugin.getVCConfig().getRoundEndDuration(), this::nextRound);
    }

    // ─── Mi-temps ────────────────────────────────────────────────────────────

    private void startHalfTime() {
        gameManager.setState(GameState.HALF_TIME);
        timerSeconds = plugin.getVCConfig().getHalfTimeDuration();

        // Scores are shown before swapTeams, so the ATK/DEF labels refer to the sides as they were
        // during the first half.
        broadcast("\u00a7b\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501 HALF-TIME \u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        broadcast("\u00a7cATK \u00a7f" + gameManager.getScore(Team.ATTACKER)
                + "  \u00a78|  \u00a79DEF \u00a7f" + gameManager.getScore(Team.DEFENDER));

        // Swap equipes
        gameManager.swapTeams();

        // Reset credits
        for (Player p : gameManager.getAllPlayers()) {
            // Credits are set, not added, so every player starts the second half with the same
            // amount.
            economyManager.setCredits(p, plugin.getVCConfig().getStartingCredits());
        }

        runTimer(plugin.getVCConfig().getHalfTimeDuration(), this::nextRound);
    }

    // ─── Economie ────────────────────────────────────────────────────────────

    private void sendRoundStartCreditBars() {
        for (Player p : gameManager.getAllPlayers()) {
            economyManager.sendCreditBar(p);
        }
    }

    private void distributeRoundEndCredits(Team winner) {
        economyManager.giveRoundWinBonus(gameManager.getTeamPlayers(winner));
        // The losing side is derived from opposite(), which swaps ATTACKER and DEFENDER.
        economyManager.giveRoundLossBonus(gameManager.getTeamPlayers(winner.opposite()));
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    private void teleportToSpawns() {
        Arena arena = gameManager.getActiveArena();
        // Without an active arena, no one is teleported and players stay where they are.
        if (arena == null) return;

        List<Player> atk = gameManager.getTeamPlayers(Team.ATTACKER);
        List<Player> def = gameManager.getTeamPlayers(Team.DEFENDER);

        // The i-th player of a team goes to that team's spawn number i; when the arena returns no
        // location for an index, that player is not moved.
        for (int i = 0; i < atk.size(); i++) {
            Location spawn = arena.getSpawnFor(Team.ATTACKER, i);
            if (spawn != null) atk.get(i).teleport(spawn);
        }
        for (int i = 0; i < def.size(); i++) {
            Location spawn = arena.getSpawnFor(Team.DEFENDER, i);
            if (spawn != null) def.get(i).teleport(spawn);
        }
    }

    /** Cree l'item shop placé dans le slot 4 de chaque joueur pendant la buy phase. */
    private ItemStack createShopItem() {
        ItemStack item = new ItemStack(Material.CHEST);
        ItemMeta meta  = item.getItemMeta();
        meta.setDisplayName("\u00a76\u00a7l\ud83d\uded2 SHOP");
        meta.setLore(List.of(
                "\u00a77Right-click to open the shop",
                "\u00a77Buy weapons and abilities",
                "\u00a77Only available during the buy phase"
        ));
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        item.setItemMeta(meta);
        return item;
    }

    private void runTimer(int seconds, Runnable onEnd) {
        // Cancelling first keeps a previous countdown from also calling its own onEnd.
        cancelTimer();
        timerSeconds = seconds;
        timerTask = new BukkitRunnable() {
            // The first run happens at once (delay 0) with remaining = seconds, then every 20
            // ticks, so onEnd fires on the run where remaining has reached 0.
            int remaining = seconds;
            @Override public void run() {
                // En pause (/vc pause), le compte à rebours reste figé jusqu'à /vc resume
                if (plugin.getPauseManager().isPaused()) return;
                timerSeconds = remaining;
                if (remaining <= 0) {
                    // Cancelled before onEnd, which usually starts a new countdown through
                    // runTimer.
                    cancel();
                    onEnd.run();
                    return;
                }
                // Notifications a 60s, 30s, 10s puis chaque seconde a partir de 5s
                if (remaining == 60 || remaining == 30 || remaining == 10 || remaining <= 5) {
                    // Any state other than BUY_PHASE, including round end and half-time, is
                    // labelled as Round.
                    String phase = gameManager.getState() == GameState.BUY_PHASE ? "\u00a76Buy phase" : "\u00a7cRound";
                    broadcast(phase + " \u00a78-- \u00a7e" + remaining + "s");
                }
                remaining--;
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    private void cancelTimer() {
        if (timerTask != null && !timerTask.isCancelled()) timerTask.cancel();
    }

    public void stop() {
        cancelTimer();
    }

    private void broadcast(String msg) {
        gameManager.getAllPlayers().forEach(p -> p.sendMessage(msg));
    }

    // ─── Getters ─────────────────────────────────────────────────────────────

    public int getCurrentRound()   { return currentRound; }
    public int getTimerSeconds()   { return timerSeconds; }
    public String getTimer(Player player) {
        // For example, 95 seconds gives 1 and 35, which is formatted as "1:35".
        int min = timerSeconds / 60;
        int sec = timerSeconds % 60;
        return String.format("%d:%02d", min, sec);
    }
}
