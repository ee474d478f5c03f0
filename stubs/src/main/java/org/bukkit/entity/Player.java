// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    String getName();
    void sendMessage(String message);
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    @Deprecated void sendActionBar(String message);
    void setPlayerListHeaderFooter(String header, String footer);
    void setResourcePack(String url);
    void kickPlayer(String message);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void setScoreboard(Scoreboard scoreboard);
    boolean isSneaking();
    boolean isFlying();
    boolean getAllowFlight();
    void setLevel(int level);
    void setExp(float exp);
}
