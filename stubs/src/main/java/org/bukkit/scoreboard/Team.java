// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit.scoreboard;

import java.util.Set;
import org.bukkit.ChatColor;

public interface Team {
    String getName();
    String getPrefix();
    void setPrefix(String prefix);
    ChatColor getColor();
    void setColor(ChatColor color);
    Set<String> getEntries();
    void addEntry(String entry);
    boolean removeEntry(String entry);
    boolean hasEntry(String entry);
}
