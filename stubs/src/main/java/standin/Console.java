// Stand-in server (not the real Paper server): part of the stand-in that loads plugins and runs a console.
package standin;

import java.util.List;
import me.clip.placeholderapi.PlaceholderAPI;

/**
 * One console line: join, quit, &lt;name&gt; /command, &lt;name&gt; tab /partial, &lt;name&gt; say text, /command (as the
 * console), papi &lt;name&gt; text, tick [n], wait &lt;seconds&gt;, stop; '#' comments and blank lines do nothing.
 * Every other verb goes to PlayerActions.
 */
final class Console {
    private Console() { }

    static void run(StandinServer s, String raw) {
        String line = raw.replace("\r", "").stripLeading();
        if (line.isBlank() || line.startsWith("#")) return;
        String[] w = line.strip().split("\\s+");
        try {
            // Only a leading slash makes a line a console command here; Paper's console runs a
            // command typed with or without the slash, but here a bare word such as say is taken
            // as a verb.
            if (line.startsWith("/")) {
                s.command(s.getConsoleSender(), line.substring(1).strip());
                return;
            }
            switch (w[0]) {
                case "join" -> {
                    if (w.length < 2) s.print("usage: join <name> [op]");
                    else s.join(w[1], w.length > 2 && w[2].equalsIgnoreCase("op"));
                    return;
                }
                case "quit" -> {
                    SPlayer p = w.length < 2 ? null : s.player(w[1]);
                    if (p == null) s.print("no such player: " + (w.length < 2 ? "" : w[1]));
                    else s.quit(p);
                    return;
                }
                case "papi" -> {
                    if (w.length < 2) {
                        s.print("usage: papi <name> <text>");
                        return;
                    }
                    String text = line.substring(4).stripLeading().substring(w[1].length()).strip();
                    SPlayer p = s.player(w[1]);
                    s.print("[papi] " + (p != null ? PlaceholderAPI.setPlaceholders(p, text)
                            : PlaceholderAPI.setPlaceholders(s.getOfflinePlayer(w[1]), text)));
                    return;
                }
                case "tick" -> {
                    // Scheduled tasks and worlds move forward through runTicks calls such as this
                    // one, whereas a Paper server ticks by itself about 20 times a second.
                    s.runTicks(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                    return;
                }
                case "wait" -> {
                    if (w.length < 2) s.print("usage: wait <seconds>");
                    else waitRealTime(s, (int) Math.round(Double.parseDouble(w[1]) * 20));
                    return;
                }
                case "stop" -> {
                    s.stop();
                    return;
                }
                default -> { }
            }
            if (w.length >= 2 && (w[1].startsWith("/") || w[1].equals("tab") || w[1].equals("say"))) {
                SPlayer p = s.player(w[0]);
                if (p == null) {
                    s.print("no such player: " + w[0]);
                    return;
                }
                String rest = line.substring(w[0].length()).stripLeading();
                if (rest.startsWith("/")) {
                    s.command(p, rest.substring(1).strip());
                } else if (w[1].equals("say")) {
                    s.chat(p, rest.substring(3).strip());
                } else {
                    String partial = rest.substring(3).stripLeading();
                    if (!partial.startsWith("/")) {
                        s.print("usage: <name> tab /<partial command>");
                        return;
                    }
                    List<String> list = s.tabComplete(p, partial.substring(1));
                    s.print("[" + p.getName() + " tab-complete] " + String.join(", ", list));
                }
                return;
            }
            if (!PlayerActions.handle(s, w)) s.print("unknown verb: " + w[0]);
        } catch (NumberFormatException ex) {
            s.print("bad number in: " + line.strip());
        } catch (RuntimeException ex) {
            s.print("console error in: " + line.strip());
            s.printThrowable(ex);
        }
    }

    /** Time passes as on a server: one tick every 50 ms of wall-clock time, which the plugin also reads. */
    private static void waitRealTime(StandinServer s, int ticks) {
        long start = System.currentTimeMillis();
        for (int i = 1; i <= ticks; i++) {
            s.runTicks(1);
            long sleep = start + i * 50L - System.currentTimeMillis();
            if (sleep > 0) {
                try { Thread.sleep(sleep); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
            }
        }
    }
}
