// Stand-in server (not the real Paper server): part of the stand-in that loads plugins and runs a console.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.ChatColor;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/** Objectives with scores by entry, one objective a display slot, teams with one team an entry. */
public class SScoreboard implements Scoreboard {
    final Map<String, Obj> objectives = new LinkedHashMap<>();
    final Map<String, Tm> teams = new LinkedHashMap<>();

    public Objective registerNewObjective(String name, Criteria criteria, String displayName) {
        // The criteria argument is ignored and never stored here, while a Bukkit objective keeps
        // its criteria.
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Obj o = new Obj(displayName);
        objectives.put(name, o);
        return o;
    }

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        Tm t = new Tm(name);
        teams.put(name, t);
        return t;
    }

    public Team getTeam(String name) { return teams.get(name); }

    public Team getEntryTeam(String entry) {
        for (Tm t : teams.values()) if (t.entries.contains(entry)) return t;
        return null;
    }

    /** The sidebar as a client draws it: title, then up to 15 entries by score (highest first) with their team prefix. */
    List<String> sidebar() {
        List<String> lines = new ArrayList<>();
        for (Obj o : objectives.values()) {
            if (o.slot != DisplaySlot.SIDEBAR) continue;
            lines.add(o.display);
            o.scores.entrySet().stream()
                    .sorted(Comparator.<Map.Entry<String, Integer>>comparingInt(Map.Entry::getValue).reversed()
                            .thenComparing(Map.Entry::getKey, String.CASE_INSENSITIVE_ORDER))
                    .limit(15).forEach(e -> {
                        Team t = getEntryTeam(e.getKey());
                        lines.add(e.getValue() + ": " + (t == null ? "" : t.getPrefix()) + e.getKey());
                    });
        }
        return lines;
    }

    class Obj implements Objective {
        final String display;
        DisplaySlot slot;
        final Map<String, Integer> scores = new LinkedHashMap<>();

        Obj(String display) { this.display = display; }

        public void setDisplaySlot(DisplaySlot s) {
            if (s != null) objectives.values().forEach(o -> { if (o.slot == s) o.slot = null; });
            slot = s;
        }

        public Score getScore(String entry) { return score -> scores.put(entry, score); }
    }

    class Tm implements Team {
        final String name;
        String prefix = "";
        ChatColor color;
        final Set<String> entries = new LinkedHashSet<>();

        Tm(String name) { this.name = name; }

        public String getName() { return name; }
        public String getPrefix() { return prefix; }
        /**
         * A null prefix becomes the empty string in this stub, whereas Bukkit's Team.setPrefix
         * rejects null with an IllegalArgumentException.
         */
        public void setPrefix(String p) { prefix = p == null ? "" : p; }
        public ChatColor getColor() { return color == null ? ChatColor.RESET : color; }
        public void setColor(ChatColor c) { color = c; }
        public Set<String> getEntries() { return new LinkedHashSet<>(entries); }
        public boolean removeEntry(String entry) { return entries.remove(entry); }
        public boolean hasEntry(String entry) { return entries.contains(entry); }

        /** An entry is in one team of a board at most. */
        public void addEntry(String entry) {
            teams.values().forEach(t -> t.entries.remove(entry));
            entries.add(entry);
        }
    }
}
