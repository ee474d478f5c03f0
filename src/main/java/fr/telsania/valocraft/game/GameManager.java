package fr.telsania.valocraft.game;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.agents.AgentManager;
import fr.telsania.valocraft.arena.Arena;
import fr.telsania.valocraft.economy.EconomyManager;
import fr.telsania.valocraft.spike.SpikeManager;
import fr.telsania.valocraft.stats.StatsManager;
import fr.telsania.valocraft.weapons.WeaponManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;

public class GameManager {

    private final ValoCraft plugin;
    private final EconomyManager economyManager;
    private final WeaponManager weaponManager;

    private GameState state = GameState.IDLE;
    private final Map<UUID, Team> teamMap = new HashMap<>();
    private final Map<UUID, Integer> roundKills = new HashMap<>();
    private final Set<UUID> deadThisRound = new HashSet<>();
    private final Map<Team, Integer> scores = new EnumMap<>(Team.class);

    private Arena activeArena;
    private RoundManager roundManager;
    private SpikeManager spikeManager;
    private int gamesCreated = 0;

    public GameManager(ValoCraft plugin, EconomyManager economyManager, WeaponManager weaponManager) {
        this.plugin = plugin;
        this.economyManager = economyManager;
        this.weaponManager = weaponManager;
        scores.put(Team.ATTACKER, 0);
        scores.put(Team.DEFENDER, 0);
    }

    // ===================== CREATE (via agent selection) =====================

    /**
     * Creates a game: assigns teams from all online players (non-spectators)
     * and waits for everyone to pick their agent via /vc agent before starting.
     */
    public void createGame(Arena arena, Player initiator) {
        // A game can only be created from IDLE. Repeated calls while waiting are ignored.
        if (state != GameState.IDLE) return;

        this.activeArena = arena;

        // Auto-assign teams from all online players
        teamMap.clear();
        int i = 0;
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            if (p.getGameMode() == GameMode.SPECTATOR) continue;
            // Eligible players alternate, starting with ATTACKER. With 5 players, attackers get 3
            // and defenders 2.
            Team team = (i++ % 2 == 0) ? Team.ATTACKER : Team.DEFENDER;
            teamMap.put(p.getUniqueId(), team);
        }

        state = GameState.WAITING;
        final int game = ++gamesCreated;
        broadcast("§a§lAGENT SELECTION - WAITING FOR PLAYERS");
        broadcast("§7Every player must choose their agent!");
        broadcast("§7Use §e/vc agent §7to pick your agent");
        broadcast("§7The match starts once everyone has chosen");
        broadcast("§7Auto-cancel in §e60 seconds §7if not enough players");

        // Auto-cancel after 60 s if the game is still waiting
        final int WAIT_TICKS = 20 * 60;
        // At 20 ticks per second, 1200 ticks is 60 s. The state and the game are checked when the
        // task fires, so a game that has already left WAITING, or a newer one, is not cancelled.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (state == GameState.WAITING && game == gamesCreated) {
                broadcast("§c❌ Cancelled: not enough players selected an agent");
                cancelGame();
            }
        }, WAIT_TICKS);
    }

    /**
     * Returns true if every player currently in teamMap has selected an agent.
     */
    public boolean allPlayersHaveAgents() {
        AgentManager am = plugin.getAgentManager();
        List<Player> players = getAllPlayers();
        // An empty roster never counts as ready.
        if (players.isEmpty()) return false;
        return players.stream().allMatch(am::hasSelection);
    }

    /** Cancels the current game and resets state. */
    public void cancelGame() {
        // Only a game still in WAITING is cancelled. A running match goes through endGame instead.
        if (state == GameState.WAITING) {
            broadcast("§c❌ Match cancelled");
            state = GameState.IDLE;
            activeArena = null;
            teamMap.clear();
        }
    }

    // ===================== START =====================

    public void startGame(Arena arena, List<Player> players) {
        // Both IDLE and WAITING are accepted. The teams are rebuilt from the given list, replacing
        // the createGame assignment.
        if (state != GameState.IDLE && state != GameState.WAITING) return;
        if (players == null || players.isEmpty()) return;

        activeArena = arena;
        teamMap.clear();
        roundKills.clear();
        deadThisRound.clear();
        scores.put(Team.ATTACKER, 0);
        scores.put(Team.DEFENDER, 0);
        // Each match counts its own kills, deaths and assists
        plugin.getStatsManager().clear();

        // Split into two teams
        List<Player> shuffled = new ArrayList<>(players);
        Collections.shuffle(shuffled);
        // Integer division gives defenders the extra player: 5 players means 2 attackers and 3
        // defenders.
        for (int i = 0; i < shuffled.size(); i++) {
            teamMap.put(shuffled.get(i).getUniqueId(),
                    i < shuffled.size() / 2 ? Team.ATTACKER : Team.DEFENDER);
        }

        // Init credits, game mode, and full health
        for (Player p : players) {
            // This reads the config directly with no fallback, so the config must be loaded here.
            economyManager.setCredits(p, plugin.getVCConfig().getStartingCredits());
            p.setGameMode(GameMode.SURVIVAL);
            p.setHealth(p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        }

        // Enter buy phase and launch round loop
        state = GameState.BUY_PHASE;
        roundManager = new RoundManager(plugin, this, economyManager, weaponManager);
        roundManager.startFirstRound();

        broadcast("§a§l MATCH STARTED! §r§7Arena: §e" + arena.getName());
    }

    // ===================== END =====================

    public void endGame() {
        // The winner is read before teardown. Scores are not reset here; they stay readable until
        // the next startGame.
        endGame(getWinnerTeam());
    }

    /** Ends the match with the given winner (null: draw), e.g. the team facing one that surrenders. */
    public void endGame(Team winner) {
        if (state == GameState.IDLE) return;

        // State goes to IDLE first, so any further endGame call returns at the guard above.
        state = GameState.IDLE;

        // Stop the round manager; the match's end ends its pause and its cooldown bars
        if (roundManager != null) {
            roundManager.stop();
            roundManager = null;
        }
        plugin.getPauseManager().clear();
        plugin.getAgentManager().cleanup();

        broadcast("§8§m==============================");
        if (winner != null) {
            broadcast("  " + winner.getColor() + "§l" + winner.getDisplayName()
                + " §r§7won!");
        } else {
            broadcast("  §7Draw!");
        }
        broadcast("  §7Final score: §c" + scores.get(Team.ATTACKER)
            + " §8- §9" + scores.get(Team.DEFENDER));
        broadcast("§8§m==============================");

        // Show animated summary with MVP, KDA and names (not while the plugin is disabling: its timer can't start)
        if (winner != null && plugin.getGameSummary() != null && plugin.isEnabled()) {
            plugin.getGameSummary().display(this, winner);
        }

        // Clean gear and reset game modes
        for (Player p : getAllPlayers()) {
            p.setGameMode(GameMode.ADVENTURE);
            weaponManager.clearWeapons(p);
        }

        teamMap.clear();
        roundKills.clear();
        deadThisRound.clear();
        activeArena = null;
    }

    public void forceStop() {
        broadcast("§c[ValoCraft] Match force-stopped.");
        endGame();
    }

    // ===================== PLAYERS =====================

    public void addPlayer(Player player, Team team) {
        teamMap.put(player.getUniqueId(), team);
        roundKills.put(player.getUniqueId(), 0);
    }

    public void removePlayer(Player player) {
        teamMap.remove(player.getUniqueId());
        roundKills.remove(player.getUniqueId());
        deadThisRound.remove(player.getUniqueId());
    }

    /**
     * Réintègre un joueur déconnecté dans la partie.
     * Le joueur est de nouveau compté dans son équipe et comme vivant.
     */
    public void reintegratePlayer(Player player, Team team) {
        teamMap.put(player.getUniqueId(), team);
        roundKills.put(player.getUniqueId(), 0);
        deadThisRound.remove(player.getUniqueId()); // Il repart vivant
    }

    /**
     * Appelé quand un joueur se déconnecte pendant une partie.
     * Le marque comme "mort" dans la manche (il ne compte plus pour la victoire)
     * sans le retirer de teamMap.
     */
    public void handlePlayerQuitDuringRound(UUID uid) {
        // The player stays in teamMap so reintegratePlayer can restore them. Elimination is only
        // checked during ROUND.
        deadThisRound.add(uid);
        if (state == GameState.ROUND && roundManager != null) {
            // Attackers are checked first and the method returns after one endRound. If both teams
            // are fully dead, defenders are awarded the round.
            for (Team t : new Team[] { Team.ATTACKER, Team.DEFENDER }) {
                if (isTeamEliminated(t)) {
                    roundManager.endRound(t.opposite(),
                        t.getColor() + "§l" + t.getDisplayName() + " §r§7-- incomplete team.");
                    return;
                }
            }
        }
    }

    public void markDead(Player player) {
        // Same elimination check as a quit. Only the first eliminated team found ends the round.
        deadThisRound.add(player.getUniqueId());
        player.setGameMode(GameMode.SPECTATOR);
    if (roundManager != null && state == GameState.ROUND) {
        for (Team t : new Team[]{ Team.ATTACKER, Team.DEFENDER }) {
            if (isTeamEliminated(t)) {
                roundManager.endRound(t.opposite(),
                    t.opposite().getColor() + "§l" + t.opposite().getDisplayName() + " §r§7eliminated all opponents!");
                return;
            }
        }
    }
}

    /** Reverse of markDead: the player is back in the round. */
    public void markAlive(Player player) {
        deadThisRound.remove(player.getUniqueId());
        player.setGameMode(GameMode.SURVIVAL);
    }

    /** Respawn all players who died during the last round. */
    public void respawnDeadPlayers() {
        // Offline players are not respawned, but they are still cleared from the dead set.
        for (UUID uid : new HashSet<>(deadThisRound)) {
            Player p = Bukkit.getPlayer(uid);
            if (p != null && p.isOnline()) {
                p.setGameMode(GameMode.SURVIVAL);
                p.setHealth(p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
            }
        }
        deadThisRound.clear();
    }

    public Team getPlayerTeam(Player player) {
        return teamMap.get(player.getUniqueId());
    }

    public List<Player> getTeamPlayers(Team team) {
        return teamMap.entrySet().stream()
            .filter(e -> e.getValue() == team)
            .map(e -> Bukkit.getPlayer(e.getKey()))
            .filter(p -> p != null && p.isOnline())
            .collect(Collectors.toList());
    }

    public List<Player> getAllPlayers() {
        return teamMap.keySet().stream()
            .map(Bukkit::getPlayer)
            .filter(p -> p != null && p.isOnline())
            .collect(Collectors.toList());
    }

    public boolean isInGame(Player player) {
        return teamMap.containsKey(player.getUniqueId());
    }

    public void swapTeams() {
        // Scores are keyed by side, so they are swapped with the players: each score follows its team.
        teamMap.replaceAll((uuid, team) -> team.opposite());
        scores.put(Team.ATTACKER, scores.put(Team.DEFENDER, scores.get(Team.ATTACKER)));
    }

    public void incrementKill(Player player) {
        roundKills.merge(player.getUniqueId(), 1, Integer::sum);
    }

    public int getRoundKills(Player player) {
        return roundKills.getOrDefault(player.getUniqueId(), 0);
    }

    public void resetRoundKills() {
        // Entries are kept and only their values are zeroed.
        roundKills.replaceAll((uuid, kills) -> 0);
    }

    public boolean isDeadThisRound(Player player) {
        return deadThisRound.contains(player.getUniqueId());
    }

    public boolean isTeamEliminated(Team team) {
        List<UUID> teamUuids = teamMap.entrySet().stream()
            .filter(e -> e.getValue() == team)
            .map(Map.Entry::getKey)
            .collect(Collectors.toList());
        // A team with no members counts as eliminated, so a one-sided roster ends the round at the
        // first death check.
        if (teamUuids.isEmpty()) return true;
        // Offline members count as well, because this reads teamMap rather than online players.
        return teamUuids.stream().allMatch(uuid -> deadThisRound.contains(uuid));
    }

    // ===================== SCORE =====================

    public void addScore(Team team) {
        scores.merge(team, 1, Integer::sum);
    }

    public int getScore(Team team) {
        return scores.getOrDefault(team, 0);
    }

    public boolean hasWinner() {
        int toWin = plugin.getVCConfig().getRoundsToWin();
        // Both keys are put in the constructor, so these lookups always find a value.
        return scores.get(Team.ATTACKER) >= toWin || scores.get(Team.DEFENDER) >= toWin;
    }

    public Team getWinnerTeam() {
        int atk = scores.get(Team.ATTACKER);
        int def = scores.get(Team.DEFENDER);
        if (atk > def) return Team.ATTACKER;
        if (def > atk) return Team.DEFENDER;
        return null; // draw
    }

    // ===================== STATE =====================

    public GameState getState() { return state; }
    public void setState(GameState newState) { this.state = newState; }
    public Arena getActiveArena() { return activeArena; }
    public void setActiveArena(Arena arena) { this.activeArena = arena; }

    public void setSpikeManager(SpikeManager sm) { this.spikeManager = sm; }
    public SpikeManager getSpikeManager() { return spikeManager; }
    public RoundManager getRoundManager() { return roundManager; }
    public StatsManager getStatsManager() { return plugin.getStatsManager(); }

    // ===================== HANDLE PLAYER DEATH =====================
    /**
     * Enregistre la mort d'un joueur de la partie dans les stats, puis markDead() le passe en
     * spectateur et fait la part du round (élimination).
     */
    public void handlePlayerDeath(Player player) {
        if (player == null) return;
        if (isInGame(player)) {
            // Failures here are ignored so that the death is still recorded in the stats.
            try {
                player.sendMessage("§c§lYou were eliminated!");
            } catch (Exception ignored) {}
            // Enregistre la mort dans les stats
            StatsManager sm = plugin.getStatsManager();
            if (sm != null) sm.recordDeath(player);
            markDead(player);
        }
    }

    // ===================== UTILS =====================

    private void broadcast(String msg) {
        // Only online players in teamMap receive the message. With an empty map, nothing is sent.
        getAllPlayers().forEach(p -> p.sendMessage(msg));
    }
}
