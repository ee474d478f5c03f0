package fr.telsania.valocraft.protection;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.GameState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Anti-abuse system for abilities.
 *
 * Protections applied :
 * 1. Minimum interval between ability activations (anti-spam)
 * 2. Agent changes blocked during the game
 * 3. Shop restricted to the buy phase during the game
 */
public class AbilityProtection {

    private final ValoCraft plugin;

    // Cooldowns anti-spam générique (en ms)
    private static final long MIN_ABILITY_INTERVAL_MS = 250;

    // Map joueur → { clé_ability → timestamp_dernière_utilisation }
    private final Map<UUID, Map<String, Long>> lastUse = new HashMap<>();

    public AbilityProtection(ValoCraft plugin) {
        this.plugin = plugin;
    }

    // ════════════════════════════════════════════════════════
    // ANTI-SPAM (minimum interval between two ability activations)
    // ════════════════════════════════════════════════════════
    /**
     * Check if a player can use an ability.
     * Returns false if used too recently (anti-spam).
     * This prevents activating an ability twice instantly.
     */
    public boolean canUse(Player player, String ability) {
        long now = System.currentTimeMillis();
        // The per-player map is created on the first call and kept until removePlayer or clear.
        Map<String, Long> playerUses = lastUse.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());

        Long last = playerUses.get(ability);
        // Timestamps are kept per ability key, so different abilities never block each other. For
        // example, a use at t=1000 blocks the same key at 1200 (200 < 250) and allows it at 1250.
        if (last != null && now - last < MIN_ABILITY_INTERVAL_MS) {
            return false; // Too recent -- protection anti-spam
        }
        // Only accepted uses store a timestamp, so rejected spam does not push the window further
        // back.
        playerUses.put(ability, now);
        return true;
    }

    // ════════════════════════════════════════════════════════
    // AGENT LOCK (forbidden to change agent during a game)
    // ════════════════════════════════════════════════════════
    /**
     * Check if a player can change their agent.
     * Forbidden once the game has started.
     */
    public boolean canChangeAgent(Player player) {
        GameManager gm = plugin.getGameManager();
        if (gm == null) {
            // Without a game manager, there is no restriction.
            return true;
        }
        // Allowed in lobby / menu (player outside a game)
        if (!gm.isInGame(player)) {
            return true;
        }
        // Forbidden while the game state is active
        if (gm.getState().isActive()) {
            player.sendMessage("§c✖ You can't change agent during a match!");
            return false;
        }
        return true;
    }

    /**
     * Check if a player can open the shop.
     * Only allowed during the buy phase.
     */
    public boolean canOpenShop(Player player) {
        GameManager gm = plugin.getGameManager();
        if (gm == null || !gm.isInGame(player)) {
            return true; // outside a game, anyone can open it from lobby
        }
        // For in-game players, every state except BUY_PHASE is refused.
        if (gm.getState() != GameState.BUY_PHASE) {
            player.sendMessage("§c✖ The shop is only available during the §6buy phase§c!");
            return false;
        }
        return true;
    }

    // ════════════════════════════════════════════════════════
    // CLEANUP
    // ════════════════════════════════════════════════════════
    public void removePlayer(Player player) {
        // Call this when a player leaves, otherwise their entry stays in lastUse.
        lastUse.remove(player.getUniqueId());
    }

    public void clear() {
        lastUse.clear();
    }
}
