// Stand-in server (not the real Paper server): part of the stand-in that loads plugins and runs a console.
package standin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPluginLoader;

/** Plugins (load order from depend/softdepend/loadbefore), their commands and permissions, and the event bus. */
final class SPluginManager implements PluginManager {
    private final StandinServer server;
    final JavaPluginLoader loader;
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, Plugin> lookup = new LinkedHashMap<>();
    final Map<String, PluginCommand> commands = new LinkedHashMap<>();   // lower-case label -> command
    final Map<String, Permission> permissions = new LinkedHashMap<>();   // lower-case name -> permission
    private final List<Handler> handlers = new ArrayList<>();             // sorted by priority, then registration

    private record Handler(Listener listener, Method method, Class<?> type, EventPriority priority,
                           boolean ignoreCancelled, Plugin plugin) { }

    SPluginManager(StandinServer server) {
        this.server = server;
        this.loader = new JavaPluginLoader(server);
    }

    void add(Plugin plugin) {
        plugins.add(plugin);
        lookup.put(plugin.getName(), plugin);
    }

    /** Loads each file (jar or classes directory holding plugin.yml) in dependency order, then calls onLoad. */
    void loadAll(List<File> files) {
        Map<String, File> byName = new LinkedHashMap<>();
        Map<String, PluginDescriptionFile> descs = new LinkedHashMap<>();
        for (File f : files) {
            try {
                PluginDescriptionFile d = loader.getPluginDescription(f);
                if (byName.containsKey(d.getName()) || lookup.containsKey(d.getName())) {
                    server.getLogger().severe("Ambiguous plugin name '" + d.getName() + "' for files '" + f + "' and '"
                            + byName.get(d.getName()) + "'");
                    continue;
                }
                byName.put(d.getName(), f);
                descs.put(d.getName(), d);
            } catch (Exception ex) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + f + "' in folder '" + f.getParentFile() + "'", ex);
            }
        }
        // loadbefore: "A loads before B" is the same as B soft-depending on A
        Map<String, Set<String>> after = new LinkedHashMap<>();
        for (PluginDescriptionFile d : descs.values()) {
            after.computeIfAbsent(d.getName(), k -> new LinkedHashSet<>()).addAll(d.getSoftDepend());
            after.get(d.getName()).addAll(d.getDepend());
            for (String b : d.getLoadBefore()) after.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(d.getName());
        }
        List<String> remaining = new ArrayList<>(descs.keySet());
        while (!remaining.isEmpty()) {
            String next = null;
            for (String name : remaining) {
                List<String> missing = new ArrayList<>();
                for (String dep : descs.get(name).getDepend()) if (!descs.containsKey(dep) && !lookup.containsKey(dep)) missing.add(dep);
                if (!missing.isEmpty()) {
                    server.getLogger().severe("Could not load '" + byName.get(name) + "': Unknown/missing dependency plugins: " + missing);
                    descs.remove(name);
                    remaining.remove(name);
                    next = "";
                    break;
                }
                boolean ready = true;
                for (String dep : after.getOrDefault(name, Set.of())) if (remaining.contains(dep)) ready = false;
                if (ready) { next = name; break; }
            }
            if ("".equals(next)) continue;
            if (next == null) next = remaining.get(0); // a cycle: load in file order
            remaining.remove(next);
            try {
                Plugin p = loader.loadPlugin(byName.get(next));
                p.getLogger().info("Loading server plugin " + p.getDescription().getFullName());
                add(p);
                p.onLoad();
            } catch (Throwable ex) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + byName.get(next) + "' in folder '"
                        + byName.get(next).getParentFile() + "'", ex);
            }
        }
    }

    void enableAll() {
        for (Plugin p : plugins.toArray(new Plugin[0])) enablePlugin(p);
    }

    void disableAll() {
        Plugin[] all = plugins.toArray(new Plugin[0]);
        for (int i = all.length - 1; i >= 0; i--) disablePlugin(all[i]);
    }

    @Override public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        for (Permission perm : plugin.getDescription().getPermissions()) {
            // A permission name that is already taken keeps its first declaration silently here,
            // whereas the server logs a warning for the duplicate plugin.yml permission.
            permissions.putIfAbsent(perm.getName().toLowerCase(Locale.ROOT), perm);
        }
        String prefix = plugin.getName().toLowerCase(Locale.ROOT) + ":";
        for (Command c : PluginCommandYamlParser.parse(plugin)) {
            PluginCommand cmd = (PluginCommand) c;
            String name = cmd.getName().toLowerCase(Locale.ROOT);
            commands.put(prefix + name, cmd);
            commands.putIfAbsent(name, cmd);
            for (String alias : cmd.getAliases()) {
                commands.put(prefix + alias.toLowerCase(Locale.ROOT), cmd);
                commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), cmd);
            }
        }
        loader.enablePlugin(plugin);
    }

    @Override public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        loader.disablePlugin(plugin);
        server.getScheduler().cancelTasks(plugin);
        synchronized (handlers) {
            handlers.removeIf(h -> h.plugin == plugin);
        }
    }

    @Override public Plugin getPlugin(String name) { return lookup.get(name.replace(' ', '_')); }
    @Override public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }
    @Override public boolean isPluginEnabled(String name) { Plugin p = getPlugin(name); return p != null && p.isEnabled(); }
    @Override public boolean isPluginEnabled(Plugin plugin) { return plugin != null && plugins.contains(plugin) && plugin.isEnabled(); }

    /** Registers every @EventHandler method of the listener (public or declared), in method-name order. */
    @Override public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        List<Method> sorted = new ArrayList<>(methods);
        sorted.sort(Comparator.comparing(Method::getName).thenComparing(Method::toString));
        for (Method m : sorted) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge() || m.isSynthetic()) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                server.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \""
                        + m.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            m.setAccessible(true);
            Handler h = new Handler(listener, m, m.getParameterTypes()[0], eh.priority(), eh.ignoreCancelled(), plugin);
            synchronized (handlers) {
                int at = handlers.size();
                while (at > 0 && handlers.get(at - 1).priority.getSlot() > h.priority.getSlot()) at--;
                handlers.add(at, h);
            }
        }
    }

    /** Runs every handler whose event type is the event's class or one of its supertypes, LOWEST to MONITOR. */
    @Override public void callEvent(Event event) {
        Handler[] snapshot;
        synchronized (handlers) {
            snapshot = handlers.toArray(new Handler[0]);
        }
        for (Handler h : snapshot) {
            if (!h.type.isInstance(event) || !h.plugin.isEnabled()) continue;
            if (h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException ex) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + h.plugin.getDescription().getFullName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + h.plugin.getDescription().getFullName(), ex);
            }
        }
    }
}
