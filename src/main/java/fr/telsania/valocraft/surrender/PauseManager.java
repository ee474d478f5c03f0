/*
 * Tracks whether a running match is paused and announces each pause and resume to every player in
 * the match. pause() refuses when the match is already paused or no match is active, and otherwise
 * records the state it saw. resume() only clears the flag and sends a message. Nothing in this
 * class stops or restarts game activity; that is left to callers of isPaused().
 */
package fr.telsania.valocraft.surrender;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.GameState;

import org.bukkit.entity.Player;

public class PauseManager {

    private final ValoCraft plugin;
    private final GameManager gameManager;
    private boolean paused = false;
    private GameState stateBeforePause = null;

    public PauseManager(ValoCraft plugin, GameManager gm) {
        this.plugin      = plugin;
        this.gameManager = gm;
    }

    public void pause(Player admin, String reason) {
        // Both checks run before any field changes, so a refused call leaves the pause as it was.
        if (paused) { admin.sendMessage("§cThe match is already paused."); return; }
        if (!gameManager.getState().isActive()) { admin.sendMessage("§cNo active match."); return; }
        stateBeforePause = gameManager.getState();
        paused = true;
        gameManager.getAllPlayers().forEach(p ->
                p.sendMessage("§e§l[PAUSE] §r§7" + reason + " §8(par §f" + admin.getName() + "§8)"));
    }

    public void resume(Player admin) {
        if (!paused) { admin.sendMessage("§cThe match is not paused."); return; }
        // The admin is not compared with whoever paused, so any caller can resume.
        paused = false;
        gameManager.getAllPlayers().forEach(p ->
                p.sendMessage("§a§l[REPRISE] §r§7The match resumes !"));
    }

    public boolean isPaused() { return paused; }

    /** Appelé à la fin d'un match : sa pause finit avec lui. */
    public void clear() { paused = false; }
}
