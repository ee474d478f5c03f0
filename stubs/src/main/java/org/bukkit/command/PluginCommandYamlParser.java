// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Builds the commands a plugin declares under commands: in its plugin.yml. */
public class PluginCommandYamlParser {
    public static List<Command> parse(Plugin plugin) {
        List<Command> cmds = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : plugin.getDescription().getCommands().entrySet()) {
            if (e.getKey().contains(":")) {
                Bukkit.getServer().getLogger().severe("Could not load command " + e.getKey() + " for plugin "
                        + plugin.getName() + ": Illegal Characters");
                continue;
            }
            PluginCommand cmd = new PluginCommand(e.getKey(), plugin);
            Map<String, Object> v = e.getValue();
            if (v.get("description") != null) cmd.setDescription(v.get("description").toString());
            if (v.get("usage") != null) cmd.setUsage(v.get("usage").toString());
            if (v.get("aliases") != null) {
                List<String> aliases = new ArrayList<>();
                Object raw = v.get("aliases");
                for (Object a : raw instanceof List<?> l ? l : List.of(raw)) {
                    // Bukkit logs a severe message for each alias containing a colon before
                    // dropping it; this stub drops such aliases silently.
                    if (!a.toString().contains(":")) aliases.add(a.toString());
                }
                cmd.setAliases(aliases);
            }
            if (v.get("permission") != null) cmd.setPermission(v.get("permission").toString());
            if (v.get("permission-message") != null) cmd.setPermissionMessage(v.get("permission-message").toString());
            cmds.add(cmd);
        }
        return cmds;
    }
}
