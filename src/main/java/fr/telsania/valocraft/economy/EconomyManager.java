package fr.telsania.valocraft.economy;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.config.VCConfig;
import fr.telsania.valocraft.persistence.CreditsPersistence;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToIntFunction;

import org.bukkit.entity.Player;

/**
 * Manages the in-game currency ("credits") of each player.
 *
 * Persistence: credits are saved via CreditsPersistence and reloaded
 * when a player is initialised.
 */
public class EconomyManager {

    private final ValoCraft plugin;
    private final CreditsPersistence persistence;

    // Runtime credit cache (persisted on every change)
    private final Map<UUID, Integer> credits = new HashMap<>();

    public EconomyManager(ValoCraft plugin, CreditsPersistence persistence) {
        this.plugin     = plugin;
        this.persistence = persistence;
    }

    // config accessors with fallback constants
    private int cfg(ToIntFunction<VCConfig> fn, int fallback) {
        VCConfig cfg = plugin.getVCConfig();
        // The config may not be loaded yet. In that case each accessor returns its fallback, so
        // startingCredits() gives 800 and maxCredits() gives MAX_CREDITS.
        return cfg != null ? fn.applyAsInt(cfg) : fallback;
    }
    public int startingCredits() { return cfg(c -> c.getStartingCredits(), 800); }
    public int maxCredits()       { return cfg(c -> c.getMaxCredits(),      MAX_CREDITS); }
    /**
     * Fallbacks used when the config is not loaded yet.
     */
    public static int KILL_BONUS        = 200;
    public static int ASSIST_BONUS      = 150;
    public static int ROUND_WIN_BONUS   = 3000;
    public static int ROUND_LOSS_BONUS  = 1900;
    public static int SPIKE_PLANT_BONUS = 300;
    public static int MAX_CREDITS       = 9000;

    // ===================== PLAYER INITIALISATION =====================

    /**
     * Initialises credits for a player based on persisted data.
     * If no prior data exists, the starting credits are used.
     */
    public void initPlayer(Player player) {
        int saved = persistence.load(player.getUniqueId());
        // A negative load result means no saved balance. A saved 0 is a real balance and is kept.
        int initial = (saved >= 0) ? saved : startingCredits();
        // Cap to the configured maximum
        credits.put(player.getUniqueId(), Math.min(initial, maxCredits()));
        sendCreditBar(player);
    }

    // ===================== READS =====================

    /** Returns the player's current credit balance (from cache). */
    public int getCredits(Player player) {
        // A player missing from the cache reads as the starting credits. A mutation before
        // initPlayer therefore starts from that value.
        return credits.getOrDefault(player.getUniqueId(), startingCredits());
    }

    // ===================== CREDIT MUTATIONS =====================

    /** Adds credits (capped at the configured maximum) and persists the result. */
    public void addCredits(Player player, int amount) {
        // Only the upper bound is applied. At 8900 with a maximum of 9000, +200 stores 9000, but
        // the message still shows +200.
        int newAmt = Math.min(getCredits(player) + amount, maxCredits());
        credits.put(player.getUniqueId(), newAmt);
        persistence.save(player.getUniqueId(), newAmt);
        sendCreditBar(player);
        player.sendMessage("§a§l+" + amount + " §r§7credits §8(-> §e" + newAmt + "§8)");
    }

    /** Removes credits if the player has enough. Returns false if insufficient. Persists. */
    public boolean removeCredits(Player player, int amount) {
        int current = getCredits(player);
        // Spending the exact balance is allowed. A success leaves the balance at zero or above.
        if (current < amount) {
            player.sendMessage("§c✖ §7Not enough credits ! §e" + current + " §8/ §e" + amount);
            return false;
        }
        int newAmt = current - amount;
        credits.put(player.getUniqueId(), newAmt);
        persistence.save(player.getUniqueId(), newAmt);
        sendCreditBar(player);
        return true;
    }

    /** Sets a player's absolute credit amount (clamped to [0, max credits]) and persists. */
    public void setCredits(Player player, int amount) {
        // For example, 12000 is stored as 9000 and -50 is stored as 0.
        int clamped = Math.max(0, Math.min(amount, maxCredits()));
        credits.put(player.getUniqueId(), clamped);
        persistence.save(player.getUniqueId(), clamped);
        sendCreditBar(player);
    }

    // ===================== CAN AFFORD =====================

    /** Returns true if the player can afford {@code cost} credits. */
    public boolean canAfford(Player player, int cost) {
        return getCredits(player) >= cost;
    }

    // ===================== BONUSES =====================

    public void giveKillBonus(Player killer) {
        addCredits(killer, cfg(c -> c.getKillBonus(), KILL_BONUS));
    }

    public void giveAssistBonus(Player assistant) {
        addCredits(assistant, cfg(c -> c.getAssistBonus(), ASSIST_BONUS));
    }

    public void giveRoundWinBonus(Iterable<Player> winners) {
        int b = cfg(c -> c.getRoundWinBonus(), ROUND_WIN_BONUS);
        winners.forEach(p -> addCredits(p, b));
    }

    public void giveRoundLossBonus(Iterable<Player> losers) {
        int b = cfg(c -> c.getRoundLossBonus(), ROUND_LOSS_BONUS);
        losers.forEach(p -> addCredits(p, b));
    }

    public void giveSpikePlantBonus(Player planter) {
        addCredits(planter, cfg(c -> c.getSpikePlantBonus(), SPIKE_PLANT_BONUS));
    }

    public void giveSpikeDefuseBonus(Player defuser) {
        addCredits(defuser, cfg(c -> c.getSpikeDefuseBonus(), 300));
    }

    // ===================== DISPLAY =====================

    /** Displays credits in the player's XP bar. */
    public void sendCreditBar(Player player) {
        int current = getCredits(player);
        player.setLevel(current); // display in the XP bar
        // The bar fill is the balance as a fraction of the maximum: 4500 of 9000 fills half the
        // bar.
        player.setExp((float) current / maxCredits());
    }

    /** Displays current credits in the player's action bar. */
    public void sendCreditMessage(Player player) {
        player.sendActionBar("§6💰 §e§l" + getCredits(player)
                + " §r§8/ " + maxCredits() + " credits");
    }

    // ===================== CLEANUP =====================

    /**
     * Removes a single player from the in-memory cache and saves their
     * balance. Does NOT wipe all credits.
     */
    public void removePlayer(Player player) {
        int current = credits.remove(player.getUniqueId());
        persistence.save(player.getUniqueId(), current);
    }

    /**
     * Saves all credits and clears the in-memory cache.
     */
    public void cleanup() {
        // Persistence is flushed before the cache is dropped.
        persistence.saveAll();
        credits.clear();
    }
}
