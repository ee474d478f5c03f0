/*
 * Runs one team's surrender vote at a time. startVote records the initiator's team, counts the
 * initiator as a yes and schedules an expiry. vote() adds ballots from that team and ends the vote
 * once yes votes reach 80% of the team, rounded up, or once enough no votes make that impossible.
 * A passing vote ends the match in favour of the other team, while a rejected or expired vote
 * resets the shared state through cancelVote. voteNumber tags each vote so an old timer cannot
 * cancel a newer one.
 */
package fr.telsania.valocraft.surrender;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.Team;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

public class SurrenderManager {

    private final ValoCraft plugin;
    private final GameManager gameManager;

    private Team    votingTeam   = null;
    private final Set<UUID> yesVotes = new HashSet<>();
    private final Set<UUID> noVotes  = new HashSet<>();
    private boolean voteActive   = false;
    private int     voteNumber   = 0;

    public SurrenderManager(ValoCraft plugin, GameManager gm) {
        this.plugin      = plugin;
        this.gameManager = gm;
    }

    public void startVote(Player initiator) {
        if (voteActive) { initiator.sendMessage("§cA vote is already in progress !"); return; }
        if (!gameManager.getState().isActive()) { initiator.sendMessage("§cNo match in progress."); return; }

        votingTeam = gameManager.getPlayerTeam(initiator);
        // A player with no team gets no message, and no vote starts.
        if (votingTeam == null) return;

        voteActive = true;
        // The counter is captured in a final local so the delayed task can compare it with the
        // current value later.
        final int vote = ++voteNumber;
        yesVotes.clear(); noVotes.clear();
        yesVotes.add(initiator.getUniqueId());

        List<Player> team = gameManager.getTeamPlayers(votingTeam);
        team.forEach(p -> p.sendMessage(
                "§e§l[SURRENDER] §f" + initiator.getName() + " §7proposes a surrender! §e/vc surrender yes §7or §e/vc surrender no"));

        // Auto-expire after 30s
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The vote may already have passed or failed before the timer fires, and a newer vote
            // may have started since, so both are checked again here.
            if (voteActive && vote == voteNumber) cancelVote("§7Surrender vote expired.");
        }, 600L);
    }

    public void vote(Player player, boolean yes) {
        if (!voteActive) { player.sendMessage("§cNo vote in progress."); return; }
        if (gameManager.getPlayerTeam(player) != votingTeam) { player.sendMessage("§cYou are not in the voting team."); return; }

        if (yes) yesVotes.add(player.getUniqueId());
        else     noVotes.add(player.getUniqueId());

        List<Player> team = gameManager.getTeamPlayers(votingTeam);
        // The team is read again on each ballot, so the threshold follows the current roster; for
        // example, 4 players give ceil(3.2) = 4 yes votes needed.
        int needed = (int) Math.ceil(team.size() * 0.80);

        boolean passed = yesVotes.size() >= needed;
        // The vote fails once the remaining players can no longer reach the threshold; with 4
        // players and 4 needed, a single no rejects it.
        boolean failed = noVotes.size() > team.size() - needed;

        player.sendMessage("§7Vote : §a" + yesVotes.size() + " oui §8/ §c" + noVotes.size() + " no §8(need: " + needed + ")");

        if (passed) {
            // The flag is cleared before endGame so no further ballots are counted for this vote.
            voteActive = false;
            gameManager.getAllPlayers().forEach(p ->
                p.sendMessage("§c§lL'team §f" + votingTeam.getDisplayName() + "§c§l surrenders!"));
            // The team that surrenders loses
            gameManager.endGame(votingTeam.opposite());
        } else if (failed) {
            cancelVote("§7Surrender vote rejected.");
        }
    }

    private void cancelVote(String msg) {
        // Clearing votingTeam and both sets lets the next startVote begin from an empty state; the
        // message goes to all players, not only the voting team.
        voteActive = false;
        votingTeam = null;
        yesVotes.clear(); noVotes.clear();
        gameManager.getAllPlayers().forEach(p -> p.sendMessage(msg));
    }
}
