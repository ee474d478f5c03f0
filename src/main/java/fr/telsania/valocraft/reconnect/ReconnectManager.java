package fr.telsania.valocraft.reconnect;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.agents.Agent;
import fr.telsania.valocraft.agents.AgentManager;
import fr.telsania.valocraft.arena.Arena;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.Team;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * When a player disconnects in the middle of the match :
 * - Their credits and state are kept for 1 minute
 * - If they reconnect within that time, they're automatically
 * reintegrated into the match on the same team
 * - Otherwise, they're eliminated normally
 *
 * Reconnection window : 60 seconds.
 */
public class ReconnectManager implements Listener {

    private final ValoCraft plugin;
    private final GameManager gameManager;
    private final AgentManager agentManager;

    /**
     * Pending disconnection data.
     *
     * @param uuid Player UUID
     * @param name Player name (for the announcement)
     * @param team Team at the time of disconnection
     * @param agentName Selected agent name (null if none)
     * @param credits Credits at the time of disconnection
     * @param expiresAt Expiration timestamp in ms
     */
    private record DisconnectedSession(UUID uuid, String name, Team team,
            String agentName, int credits, long expiresAt) {

    }

    private final Map<UUID, DisconnectedSession> sessions = new HashMap<>();

    private static final int RECONNECT_WINDOW_S = 60;

    public ReconnectManager(ValoCraft plugin,
            GameManager gm,
            AgentManager am) {
        this.plugin = plugin;
        this.gameManager = gm;
        this.agentManager = am;
        // Each instance registers itself as a listener, so building a second one registers its
        // handlers again.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    // ════════════════════════════════════════════════════════
    // DISCONNECTION (player leaves mid-match)
    // ════════════════════════════════════════════════════════
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Only players in a match get a session. Everyone else quits without one.
        if (!gameManager.isInGame(player)) {
            return;
        }

        Team team = gameManager.getPlayerTeam(player);
        Agent agent = agentManager.getSelectedAgent(player);
        // This is a snapshot at quit time. On rejoin, setCredits overwrites any change made in
        // between.
        int credits = plugin.getEconomyManager().getCredits(player);

        // Store the session for 60 seconds
        DisconnectedSession session = new DisconnectedSession(
                        player.getUniqueId(),
                        player.getName(),
                        team,
                        agent != null ? agent.getName() : null,
                        credits,
                        System.currentTimeMillis() + RECONNECT_WINDOW_S * 1000L
                );
        sessions.put(player.getUniqueId(), session);

        // The window is 60 × 1000 = 60000 ms. A new put replaces any earlier session for the same
        // UUID.
        gameManager.getAllPlayers().forEach(p
                -> p.sendMessage("§e⚠ §f" + player.getName()
                        + " §7disconnected. §e"
                        + RECONNECT_WINDOW_S + "s §7to return."));

        // Remove after the deadline
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Runs after 60 × 20 = 1200 ticks, which is about 60 s at 20 ticks per second. Only
            // this quit's own session counts, so after a second quit an earlier task finds nothing.
            if (sessions.get(player.getUniqueId()) == session) {
                // Removed before eliminating, so hasPendingSession is already false during
                // handlePlayerQuitDuringRound.
                sessions.remove(player.getUniqueId());
                // Eliminate them normally
                gameManager.getAllPlayers().forEach(p
                        -> p.sendMessage("§c✖ §f" + player.getName()
                                + " §7didn't return -- eliminated."));
                // Passed by UUID because the player is offline at this point; then they leave the
                // match.
                gameManager.handlePlayerQuitDuringRound(player.getUniqueId());
                gameManager.removePlayer(player);
            }
        }, RECONNECT_WINDOW_S * 20L);
    }

    // ════════════════════════════════════════════════════════
    // RECONNECTION (player rejoins in time)
    // ════════════════════════════════════════════════════════
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Saved credits come back on every join (credits.yml); a session below may restore others.
        plugin.getEconomyManager().initPlayer(player);
        // The session is consumed on any join, even when it is then rejected below. A consumed
        // session means the pending elimination task finds nothing.
        DisconnectedSession session = sessions.remove(player.getUniqueId());
        if (session == null) {
            return;
        }

        // The session has expired
        if (System.currentTimeMillis() > session.expiresAt()) {
            // The wall-clock check and the tick-based task can disagree under server lag. This
            // rejects a late join even if elimination has not fired yet.
            return;
        }
        if (!gameManager.getState().isActive()) {
            // Checked at join time, not when the restore runs 10 ticks (about half a second)
            // later.
            return;
        }

        // Reintroduce the player into the match
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Restore the team
            gameManager.reintegratePlayer(player, session.team());

            // Restore credits and agent
            plugin.getEconomyManager().setCredits(player, session.credits());
            // Sent after setCredits so the bar shows the restored amount.
            plugin.getEconomyManager().sendCreditBar(player);
            if (session.agentName() != null) {
                // Only the agent name is stored, so the agent is restored by name lookup.
                agentManager.selectAgentByName(player, session.agentName());
            }

            // Teleport to spawn
            Arena arena = gameManager.getActiveArena();
            if (arena != null) {
                // The player always respawns at index 0 of the team's spawns.
                Location spawn = arena.getSpawnFor(session.team(), 0);
                if (spawn != null) {
                    player.teleport(spawn);
                }
            }

            // Restore state
            player.setGameMode(GameMode.SURVIVAL);
            // Restores full health from the max-health attribute.
            player.setHealth(player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());

            gameManager.getAllPlayers().forEach(p
                    -> p.sendMessage("§a✔ §f" + player.getName()
                            + " §7joined the match!"));
            player.sendMessage("§a✔ §7You joined the ongoing match.");

            // Timings in ticks: 5 fade in, 40 stay, 10 fade out.
            player.sendTitle("§a§lREJOINT",
                    "§7Agent : " + (session.agentName() != null
                            ? session.agentName() : "--"),
                    5, 40, 10);
        }, 10L);
    }

    // ════════════════════════════════════════════════════════
    // UTILITY
    // ════════════════════════════════════════════════════════
    public boolean hasPendingSession(UUID uuid) {
        // True only between a quit and the rejoin, the expiry or clear.
        return sessions.containsKey(uuid);
    }

    public void clear() {
        // Pending expiry tasks still run afterwards, but they find no session and eliminate no
        // one.
        sessions.clear();
    }
}
