// Stand-in server (not the real Paper server): part of the stand-in that loads plugins and runs a console.
package standin;

import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class SScoreboardManager implements ScoreboardManager {
    private final SScoreboard main = new SScoreboard();

    public SScoreboardManager() { }
    public Scoreboard getMainScoreboard() { return main; }
    public Scoreboard getNewScoreboard() { return new SScoreboard(); }
}
