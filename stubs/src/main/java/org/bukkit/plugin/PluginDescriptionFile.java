// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** The contents of a plugin's plugin.yml. */
public final class PluginDescriptionFile {
    private String name;
    private String main;
    private String version;
    private String description;
    private List<String> authors = new ArrayList<>();
    private List<String> depend = new ArrayList<>();
    private List<String> softDepend = new ArrayList<>();
    private List<String> loadBefore = new ArrayList<>();
    private Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private List<Permission> permissions = new ArrayList<>();

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        loadMap(load(stream));
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        loadMap(load(reader));
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        // The name is not checked against the allowed characters here; Bukkit's constructor throws
        // IllegalArgumentException for a name that fails that check.
        name = pluginName.replace(' ', '_');
        version = pluginVersion;
        main = mainClass;
    }

    private static Object load(Object source) throws InvalidDescriptionException {
        Yaml yaml = new Yaml(new SafeConstructor(new LoaderOptions()));
        try {
            return source instanceof Reader r ? yaml.load(r) : yaml.load((InputStream) source);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "Invalid plugin.yml");
        }
    }

    @SuppressWarnings("unchecked")
    private void loadMap(Object raw) throws InvalidDescriptionException {
        if (!(raw instanceof Map)) throw new InvalidDescriptionException("plugin.yml is not a map");
        Map<?, ?> map = (Map<?, ?>) raw;
        if (map.get("name") == null) throw new InvalidDescriptionException("name is not defined");
        name = map.get("name").toString();
        if (!name.matches("^[A-Za-z0-9 _.-]+$")) throw new InvalidDescriptionException("name '" + name + "' contains invalid characters.");
        name = name.replace(' ', '_');
        if (map.get("main") == null) throw new InvalidDescriptionException("main is not defined");
        main = map.get("main").toString();
        if (map.get("version") == null) throw new InvalidDescriptionException("version is not defined");
        version = map.get("version").toString();
        description = str(map.get("description"));
        if (map.get("author") != null) authors.add(map.get("author").toString());
        authors.addAll(list(map.get("authors")));
        depend = list(map.get("depend"));
        softDepend = list(map.get("softdepend"));
        loadBefore = list(map.get("loadbefore"));
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            for (Map.Entry<?, ?> e : cmds.entrySet()) {
                Map<String, Object> values = new LinkedHashMap<>();
                if (e.getValue() instanceof Map<?, ?> m) m.forEach((k, v) -> values.put(k.toString(), v));
                commands.put(e.getKey().toString(), values);
            }
        }
        if (map.get("permissions") instanceof Map<?, ?> perms) {
            for (Map.Entry<?, ?> e : perms.entrySet()) {
                Map<?, ?> p = e.getValue() instanceof Map<?, ?> m ? m : Map.of();
                PermissionDefault def = p.get("default") == null ? Permission.DEFAULT_PERMISSION : PermissionDefault.getByName(p.get("default").toString());
                if (def == null) throw new InvalidDescriptionException("'default' key contained unknown value for permission " + e.getKey());
                Map<String, Boolean> children = new LinkedHashMap<>();
                if (p.get("children") instanceof Map<?, ?> c) {
                    // Any child value that is not a Boolean, a nested map included, counts as
                    // granted here; Bukkit accepts true, false or a nested permission map and
                    // rejects other values.
                    c.forEach((k, v) -> children.put(k.toString(), !(v instanceof Boolean b) || b));
                } else if (p.get("children") instanceof List<?> c) {
                    c.forEach(k -> children.put(k.toString(), true));
                }
                permissions.add(new Permission(e.getKey().toString(), str(p.get("description")), def, children));
            }
        }
    }

    private static String str(Object o) { return o == null ? null : o.toString(); }

    private static List<String> list(Object o) {
        List<String> out = new ArrayList<>();
        // A single scalar becomes a one-entry list and spaces stay in names here; Bukkit's depend,
        // softdepend and loadbefore must be lists, with spaces turned into underscores, or loading
        // fails.
        if (o instanceof List<?> l) l.forEach(x -> out.add(String.valueOf(x)));
        else if (o != null) out.add(o.toString());
        return out;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public String getDescription() { return description; }
    public List<String> getAuthors() { return authors; }
    public List<String> getDepend() { return depend; }
    public List<String> getSoftDepend() { return softDepend; }
    public List<String> getLoadBefore() { return loadBefore; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public List<Permission> getPermissions() { return permissions; }
    public String getFullName() { return name + " v" + version; }
}
