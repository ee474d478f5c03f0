// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import org.bukkit.Server;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Loads plugins from a jar or from a directory holding plugin.yml and classes (each with its own class
 * loader, parent = the server's), and enables or disables them.
 */
public final class JavaPluginLoader {
    final Server server;
    private static Object[] pending; // description, data folder, file, class loader, server of the plugin being built

    public JavaPluginLoader(Server instance) { server = instance; }

    static void initialize(JavaPlugin plugin) {
        Object[] p = pending;
        if (p == null) return;
        pending = null;
        plugin.init((Server) p[4], (PluginDescriptionFile) p[0], (File) p[1], (File) p[2], (ClassLoader) p[3]);
    }

    public PluginDescriptionFile getPluginDescription(File file) throws InvalidDescriptionException {
        try {
            if (file.isDirectory()) {
                File yml = new File(file, "plugin.yml");
                if (!yml.isFile()) throw new FileNotFoundException(file + " does not contain plugin.yml");
                try (InputStream in = new FileInputStream(yml)) {
                    return new PluginDescriptionFile(in);
                }
            }
            try (JarFile jar = new JarFile(file)) {
                JarEntry entry = jar.getJarEntry("plugin.yml");
                if (entry == null) throw new FileNotFoundException("Jar does not contain plugin.yml");
                try (InputStream in = jar.getInputStream(entry)) {
                    return new PluginDescriptionFile(in);
                }
            }
        } catch (IOException ex) {
            throw new InvalidDescriptionException(ex, ex.getMessage());
        }
    }

    /**
     * Depend entries are not looked up here; Bukkit's loadPlugin throws UnknownDependencyException
     * when a required plugin is not loaded.
     */
    public Plugin loadPlugin(File file) throws InvalidPluginException {
        if (!file.exists()) throw new InvalidPluginException(new FileNotFoundException(file.getPath() + " does not exist"));
        PluginDescriptionFile description;
        try {
            description = getPluginDescription(file);
        } catch (InvalidDescriptionException ex) {
            throw new InvalidPluginException(ex);
        }
        File dataFolder = new File(server.getPluginsFolder(), description.getName());
        if (dataFolder.exists() && !dataFolder.isDirectory()) {
            throw new InvalidPluginException("Projected datafolder: '" + dataFolder + "' for " + description.getFullName()
                    + " (" + file + ") exists and is not a directory");
        }
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
            Class<? extends JavaPlugin> pluginClass;
            try {
                pluginClass = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
            } catch (ClassNotFoundException ex) {
                throw new InvalidPluginException("Cannot find main class '" + description.getMain() + "'", ex);
            } catch (ClassCastException ex) {
                throw new InvalidPluginException("main class '" + description.getMain() + "' must extend JavaPlugin", ex);
            }
            pending = new Object[] {description, dataFolder, file, loader, server};
            return pluginClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | IOException | LinkageError ex) {
            throw new InvalidPluginException("Abnormal plugin type", ex);
        } finally {
            pending = null;
        }
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        // No PluginEnableEvent is called after enabling here, unlike Bukkit.
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", ex);
            server.getPluginManager().disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        // No PluginDisableEvent is called here, and the plugin's class loader stays open, unlike
        // Bukkit.
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", ex);
        }
    }
}
