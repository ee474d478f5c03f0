// Stand-in server (not the real Paper server): part of the stand-in that loads plugins and runs a console.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/** A boss bar: each player holding it sees "[Name bossbar] title" whenever the title they see changes. */
public class SBossBar implements BossBar {
    private String title;
    private double progress = 1.0;
    private boolean visible = true;
    final List<SPlayer> players = new ArrayList<>();

    /**
     * Color, style and flags are dropped here, whereas Bukkit's boss bar keeps them and returns
     * them from its getters.
     */
    public SBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        this.title = title;
    }

    private void show(SPlayer p) { p.s.print("[" + p.getName() + " bossbar] " + SPlayer.oneLine(title)); }

    public String getTitle() { return title; }

    public void setTitle(String t) {
        boolean changed = !Objects.equals(title, t);
        title = t;
        if (changed && visible) players.forEach(this::show);
    }

    public double getProgress() { return progress; }

    public void setProgress(double p) {
        if (p < 0.0 || p > 1.0) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + p + ")");
        progress = p;
    }

    public void addPlayer(Player player) {
        SPlayer p = (SPlayer) player;
        if (players.contains(p)) return;
        players.add(p);
        p.bossBars.add(this);
        if (visible) show(p);
    }

    public void removePlayer(Player player) {
        players.remove(player);
        ((SPlayer) player).bossBars.remove(this);
    }

    public void removeAll() { new ArrayList<>(players).forEach(this::removePlayer); }
    public boolean isVisible() { return visible; }

    public void setVisible(boolean v) {
        boolean shown = v && !visible;
        visible = v;
        if (shown) players.forEach(this::show);
    }
}
