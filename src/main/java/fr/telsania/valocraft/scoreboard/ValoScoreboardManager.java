/*
 * Refreshes an in-game sidebar for each player who is in a game. After start, a scheduler task
 * rebuilds a fresh scoreboard per player with team scores, round and timer, the player's team,
 * agent and credits, and the spike line from SpikeScoreboardBridge. It then assigns that
 * scoreboard to the player. stop cancels the task and puts every online player back on the
 * server's main scoreboard.
 */
package fr.telsania.valocraft.scoreboard;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.agents.Agent;
import fr.telsania.valocraft.agents.AgentManager;
import fr.telsania.valocraft.economy.EconomyManager;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.RoundManager;
import fr.telsania.valocraft.game.Team;
import fr.telsania.valocraft.spike.SpikeManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Gestionnaire de scoreboard in-game.
 */
public class ValoScoreboardManager {

  private final ValoCraft        plugin;
  private final GameManager      gameManager;
  private final AgentManager     agentManager;
  private final EconomyManager   economy;
  private BukkitTask task;

  public ValoScoreboardManager(ValoCraft plugin, GameManager gm,
      AgentManager am, EconomyManager em) {
    this.plugin       = plugin;
    this.gameManager  = gm;
    this.agentManager = am;
    this.economy      = em;
  }

  /** Démarre la mise à jour périodique du scoreboard (toutes les 4 ticks = 200ms). */
  public void start() {
    // The first run comes after a 20-tick delay, one second at 20 ticks per second, and then
    // repeats every 4 ticks.
    task = Bukkit.getScheduler().runTaskTimer(plugin, this::updateAll, 20L, 4L);
  }

  public void stop() {
    if (task != null) task.cancel();
    Bukkit.getOnlinePlayers().forEach(p ->
        p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard()));
  }

  private void updateAll() {
    for (Player p : Bukkit.getOnlinePlayers()) {
      // Players outside a game are skipped, so they keep whatever board they last had until stop
      // resets it.
      if (!gameManager.isInGame(p)) continue;
      updateBoard(p);
    }
  }

  private void updateBoard(Player player) {
    // Building a new board each tick drops lines whose text changed, such as the old timer value,
    // without having to remove old scores one by one.
    Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
    Objective obj = board.registerNewObjective("vc", Criteria.DUMMY, "§c§lVALOCRAFT");
    obj.setDisplaySlot(DisplaySlot.SIDEBAR);

    // The sidebar sorts lines by descending score, so counting down from 15 keeps lines in the
    // order they are set. With all 11 possible lines present, the last separator gets score 5. The
    // blank lines use " " and "  " because identical text would share one score entry.
    int line = 15;
    set(obj, "§8§m--------------", line--);

    // Score des équipes
    int atk = gameManager.getScore(Team.ATTACKER);
    int def = gameManager.getScore(Team.DEFENDER);
    set(obj, "§cATK §f" + atk + "  §8|  §9DEF §f" + def, line--);
    set(obj, " ", line--);

    // Round actuel
    RoundManager rm = gameManager.getRoundManager();
    if (rm != null) {
      set(obj, "§7Round §e" + rm.getCurrentRound() +
          " §8/ §f" + plugin.getVCConfig().getMaxRounds(), line--);
      int timerSeconds = rm.getTimerSeconds();
      // The timer turns red at 10 seconds or fewer.
      String timerColor = timerSeconds <= 10 ? "§c" : "§e";
      set(obj, "§7Time : " + timerColor + timerSeconds + "s", line--);
    }

    set(obj, "  ", line--);

    // Infos joueur
    Team team = gameManager.getPlayerTeam(player);
    if (team != null) {
      set(obj, "§7Team : " + team.getColor() + team.getDisplayName(), line--);
    }

    Agent agent = agentManager.getSelectedAgent(player);
    if (agent != null) {
      set(obj, "§7Agent : §b" + agent.getName(), line--);
    }

    set(obj, "§7Credits : §e" + economy.getCredits(player), line--);

    // Spike status in scoreboard
    SpikeManager spike = plugin.getSpikeManager();
    if (spike != null) {
      String spikeLine = SpikeScoreboardBridge.getSpikeStatusLine(spike, gameManager.getActiveArena());
      // States the bridge does not map give null, and then no spike line is added.
      if (spikeLine != null) set(obj, spikeLine, line--);
    }

    // The closing §r keeps this separator's key apart from the top one
    set(obj, "§8§m--------------§r", line);

    // The player only receives the board once it is fully built.
    player.setScoreboard(board);
  }

  /** Helper pour ajouter une ligne au scoreboard (clé = texte unique). */
  private void set(Objective obj, String name, int score) {
    // Les clés de scoreboard sont tronquées à 40 caractères
    String display = name.length() > 40 ? name.substring(0, 40) : name;
    // The score entry is keyed by the shortened text, so two lines that match in their first 40
    // characters become a single line.
    obj.getScore(display).setScore(score);
  }
}
