/*
 * Keeps the five most recent kill lines, newest first, in a deque. recordKill formats each line as
 * killer, weapon and victim, each name in its team's colour, stores it, then sends the newest line
 * to every player from GameManager.getAllPlayers. clear empties the stored lines.
 */
package fr.telsania.valocraft.killfeed;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.agents.AgentManager;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.Team;
import fr.telsania.valocraft.weapons.WeaponManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.bukkit.entity.Player;

public class KillFeedManager {

    private final ValoCraft plugin;
    private final GameManager gameManager;
    private final WeaponManager weaponManager;
    private final AgentManager agentManager;
    /**
     * The newest entry sits at the head and the oldest at the tail.
     */
    private final Deque<String> feed = new ArrayDeque<>();
    /**
     * MAX_LINES caps the number of stored lines. Only the head line is ever broadcast.
     */
    private static final int MAX_LINES = 5;

    public KillFeedManager(ValoCraft plugin, GameManager gm, WeaponManager wm, AgentManager am) {
        this.plugin = plugin;
        this.gameManager = gm;
        this.weaponManager = wm;
        this.agentManager = am;
    }

    public void recordKill(Player killer, Player victim, String weaponName) {
        Team killerTeam = gameManager.getPlayerTeam(killer);
        Team victimTeam = gameManager.getPlayerTeam(victim);

        // A player with no team gets the white colour code "§f".
        String kColor = killerTeam != null ? killerTeam.getColor() : "§f";
        String vColor = victimTeam != null ? victimTeam.getColor() : "§f";

        String entry = kColor + killer.getName() +
                " §8[§7" + weaponName + "§8] " +
                vColor + victim.getName();

        feed.addFirst(entry);
        // One entry is added per call, so removing one tail entry keeps the size at most 5. On the
        // sixth kill the oldest line is dropped.
        if (feed.size() > MAX_LINES)
            feed.removeLast();

        // Afficher à tous les joueurs du match
        broadcast();
    }

    private void broadcast() {
        // The copy keeps the deque's head-first order, so get(0) is the kill just recorded.
        List<String> lines = new ArrayList<>(feed);
        gameManager.getAllPlayers().forEach(p -> {
            // Seule l'entrée la plus récente est envoyée dans le chat
            if (!lines.isEmpty())
                p.sendMessage("§8§m--§r §7" + lines.get(0));
        });
    }

    public void clear() {
        feed.clear();
    }
}
