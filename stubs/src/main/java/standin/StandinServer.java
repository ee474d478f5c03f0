// Stand-in server (not the real Paper server): part of the stand-in that loads plugins and runs a console.
package standin;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server: loads the plugins of root/plugins (and any extra plugin file), runs one flat world,
 * players that join and quit, commands, events and a tick scheduler; everything shown to a player or logged
 * is printed as one line (colour codes removed) and kept, so exec() can return what a console line caused.
 */
public final class StandinServer implements Server {
    /** Where printed lines also go as they come (Main sets System.out); null: only kept. */
    public static PrintStream echo;

    private final File pluginsFolder;
    private final List<String> out = new ArrayList<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private final SScheduler scheduler = new SScheduler(this);
    private final SPluginManager pluginManager;
    private final SConsoleSender console = new SConsoleSender(this);
    private final Map<String, SPlayer> online = new LinkedHashMap<>();   // lower-case name -> player, in join order
    private final Map<UUID, String> known = new HashMap<>();              // everybody who ever joined
    private final SBanList nameBans = new SBanList();
    private final SBanList ipBans = new SBanList();
    private final List<World> worlds = new ArrayList<>();
    private SWorld mainWorld;
    private ScoreboardManager scoreboardManager;
    private boolean stopped;
    private final File userCache;                                         // names seen before: [{"name":..,"uuid":..}]

    private StandinServer(File root) {
        this.pluginsFolder = new File(root.getAbsoluteFile(), "plugins");
        this.userCache = new File(root.getAbsoluteFile(), "usercache.json");
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        logger.addHandler(new Handler() {
            private final SimpleFormatter fmt = new SimpleFormatter();
            @Override public void publish(LogRecord r) {
                if (!isLoggable(r)) return;
                print("[log] " + fmt.formatMessage(r));
                if (r.getThrown() != null) printThrowable(r.getThrown());
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
        pluginManager = new SPluginManager(this);
        if (userCache.isFile()) {
            try (Reader r = new FileReader(userCache, StandardCharsets.UTF_8)) {
                for (Map<String, String> e : new Yaml().<List<Map<String, String>>>load(r)) known.put(UUID.fromString(e.get("uuid")), e.get("name"));
            } catch (IOException | RuntimeException ex) {
                logger.log(Level.WARNING, "Could not read " + userCache, ex);
            }
        }
    }

    /** Writes every name seen, as a server keeps its user cache. */
    private void saveUserCache() {
        List<String> entries = new ArrayList<>();
        for (Map.Entry<UUID, String> e : known.entrySet()) entries.add("{\"name\":\"" + e.getValue() + "\",\"uuid\":\"" + e.getKey() + "\"}");
        try {
            Files.writeString(userCache.toPath(), "[" + String.join(",", entries) + "]", StandardCharsets.UTF_8);
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Could not save " + userCache, ex);
        }
    }

    /**
     * Sets Bukkit's server, creates world "world", loads every *.jar of root/plugins and each extra plugin
     * file (a jar, or a directory holding plugin.yml and classes), then enables them. A server still running
     * in this JVM is stopped first.
     */
    public static StandinServer start(File root, File... extraPlugins) {
        if (Bukkit.getServer() instanceof StandinServer old) old.stop();
        StandinServer s = new StandinServer(root);
        Bukkit.setServer(s);
        s.mainWorld = new SWorld(s, "world");
        s.worlds.add(s.mainWorld);
        s.pluginManager.add(new JavaPlugin(s.pluginManager.loader,
                new PluginDescriptionFile("PlaceholderAPI", "2.11.6", "me.clip.placeholderapi.PlaceholderAPIPlugin"),
                new File(s.pluginsFolder, "PlaceholderAPI"), null) {
            @Override public void onDisable() { PlaceholderAPI.unregisterAll(); }
        });
        List<File> files = new ArrayList<>();
        File[] jars = s.pluginsFolder.listFiles((d, n) -> n.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            files.addAll(Arrays.asList(jars));
        }
        files.addAll(Arrays.asList(extraPlugins));
        s.pluginManager.loadAll(files);
        s.pluginManager.enableAll();
        s.print("[log] Done! For help, type \"help\"");
        return s;
    }

    /** Runs one console line (see Console) and returns the lines printed meanwhile. */
    public List<String> exec(String line) {
        int from;
        synchronized (this) {
            from = out.size();
        }
        Console.run(this, line);
        synchronized (this) {
            return new ArrayList<>(out.subList(from, out.size()));
        }
    }

    /** Every line printed since start. */
    public synchronized List<String> output() { return new ArrayList<>(out); }

    /** Prints one output line (one per text line), colour codes removed; kept for exec. */
    public synchronized void print(String line) {
        String clean = String.valueOf(line).replaceAll("(?i)\u00A7x(\u00A7[0-9a-f]){6}", "")
                .replaceAll("(?i)\u00A7[0-9a-fk-orx]", "").replace("\r", "");
        for (String l : clean.split("\n", -1)) {
            out.add(l);
            if (echo != null) echo.println(l);
        }
    }

    void printThrowable(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            print("[log] " + (c == t ? "" : "Caused by: ") + c);
            StackTraceElement[] st = c.getStackTrace();
            int shown = 0;
            for (StackTraceElement e : st) {
                if (shown == 6) break;
                if (e.getClassName().startsWith("jdk.internal.") || e.getClassName().startsWith("java.lang.reflect.")) continue;
                print("[log]     at " + e);
                shown++;
            }
        }
    }

    /** Shutdown as Paper does: plugins are disabled (last loaded first) while players are online, then every player quits. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        print("[log] Stopping server");
        pluginManager.disableAll();
        for (SPlayer p : players()) quit(p);
        PlaceholderAPI.unregisterAll();
        if (Bukkit.getServer() == this) Bukkit.setServer(null);
    }

    public boolean isStopped() { return stopped; }

    public SWorld getMainWorld() { return mainWorld; }

    /** Online players, in join order. */
    public synchronized Collection<SPlayer> players() { return new ArrayList<>(online.values()); }

    /** The online player of that name (any case), or null. */
    public synchronized SPlayer player(String name) { return online.get(name.toLowerCase(Locale.ROOT)); }

    public void callEvent(Event e) { pluginManager.callEvent(e); }

    /** Whether a player holds a permission without attachments: its plugin.yml default; one nobody declared, ops only. */
    public boolean permissionDefault(String perm, boolean op) {
        Permission p = pluginManager.permissions.get(perm.toLowerCase(Locale.ROOT));
        return p == null ? op : p.getDefault().getValue(op);
    }

    public void runTicks(int n) { scheduler.runTicks(n); }

    /** The world's part of a tick, after the tasks: projectiles fly. */
    void tickWorlds() { for (World w : worlds) ((SWorld) w).tick(); }

    public long currentTick() { return scheduler.currentTick(); }

    /** A player connects at the world spawn (refused with a kick line if the name is banned). */
    public SPlayer join(String name, boolean op) {
        if (player(name) != null) {
            print("already online: " + name);
            return null;
        }
        BanEntry<?> ban = nameBans.getBanEntry(name);
        if (ban != null) {
            print("[" + name + " kick] " + (ban.getExpiration() == null ? "You are banned from this server."
                    : "You are temporarily banned from this server.") + " Reason: " + ban.getReason());
            return null;
        }
        SPlayer p = new SPlayer(this, name, op);
        synchronized (this) {
            online.put(name.toLowerCase(Locale.ROOT), p);
            if (!p.getName().equals(known.put(p.getUniqueId(), p.getName()))) saveUserCache();
        }
        PlayerJoinEvent e = new PlayerJoinEvent(p, "\u00A7e" + p.getName() + " joined the game");
        callEvent(e);
        if (e.getJoinMessage() != null && !e.getJoinMessage().isEmpty()) {
            for (SPlayer other : players()) other.sendMessage(e.getJoinMessage());
        }
        return p;
    }

    /** The player disconnects: PlayerQuitEvent while still online, then removed. */
    public void quit(SPlayer p) {
        if (player(p.getName()) != p) return;
        PlayerQuitEvent e = new PlayerQuitEvent(p, "\u00A7e" + p.getName() + " left the game");
        callEvent(e);
        synchronized (this) {
            online.remove(p.getName().toLowerCase(Locale.ROOT));
        }
        if (e.getQuitMessage() != null && !e.getQuitMessage().isEmpty()) {
            for (SPlayer other : players()) other.sendMessage(e.getQuitMessage());
        }
    }

    /** Prints "[Name kick] reason", then the player quits. */
    public void kick(SPlayer p, String reason) {
        if (player(p.getName()) != p) return;
        print("[" + p.getName() + " kick] " + String.valueOf(reason).replace('\n', ' '));
        quit(p);
    }

    /** The player chats: AsyncPlayerChatEvent, then the formatted line goes to each recipient. */
    public void chat(SPlayer p, String message) {
        AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(true, p, message, new LinkedHashSet<Player>(players()));
        callEvent(e);
        if (e.isCancelled()) return;
        String line;
        try {
            line = String.format(e.getFormat(), p.getName(), e.getMessage());
        } catch (RuntimeException ex) {
            logger.log(Level.SEVERE, "Bad chat format from " + p.getName(), ex);
            return;
        }
        for (Player r : e.getRecipients()) if (r.isOnline()) r.sendMessage(line);
    }

    /** A sender types /line: dispatched like a server does; a failing command gives the internal-error line. */
    public void command(CommandSender sender, String line) {
        if (sender instanceof Player) print("[log] " + sender.getName() + " issued server command: /" + line);
        try {
            dispatchCommand(sender, line);
        } catch (CommandException ex) {
            sender.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, "Command exception: /" + line, ex);
        }
    }

    /** Completions for a partial command line (without the leading /), as a client's tab key asks them. */
    public List<String> tabComplete(CommandSender sender, String partial) {
        List<String> result = new ArrayList<>();
        int space = partial.indexOf(' ');
        if (space == -1) {
            for (Map.Entry<String, PluginCommand> c : pluginManager.commands.entrySet()) {
                if (c.getKey().startsWith(partial.toLowerCase(Locale.ROOT)) && c.getValue().testPermissionSilent(sender)) {
                    result.add("/" + c.getKey());
                }
            }
            result.sort(String.CASE_INSENSITIVE_ORDER);
            return result;
        }
        String label = partial.substring(0, space);
        Command target = pluginManager.commands.get(label.toLowerCase(Locale.ROOT));
        if (target == null || !target.testPermissionSilent(sender)) return result;
        try {
            List<String> list = target.tabComplete(sender, label, partial.substring(space + 1).split(" ", -1));
            if (list != null) result.addAll(list);
        } catch (CommandException ex) {
            logger.log(Level.SEVERE, "Exception when " + sender.getName() + " attempted to tab complete " + partial, ex);
        }
        return result;
    }

    // ── org.bukkit.Server ──────────────────────────────────────────

    @Override public String getName() { return "Paper"; }
    @Override public String getVersion() { return "1.21-standin (MC: 1.21)"; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return players(); }

    @Override public synchronized Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        String lower = name.toLowerCase(Locale.ROOT);
        int delta = Integer.MAX_VALUE;
        for (SPlayer p : online.values()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(lower) && p.getName().length() - lower.length() < delta) {
                found = p;
                delta = p.getName().length() - lower.length();
            }
        }
        return found;
    }

    @Override public Player getPlayerExact(String name) { return player(name); }

    @Override public synchronized Player getPlayer(UUID id) {
        for (SPlayer p : online.values()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    @Override public synchronized OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        for (Map.Entry<UUID, String> e : known.entrySet()) {
            if (e.getValue().equalsIgnoreCase(name)) return new SOfflinePlayer(this, e.getKey(), e.getValue());
        }
        return new SOfflinePlayer(this, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    @Override public synchronized OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = getPlayer(id);
        return p != null ? p : new SOfflinePlayer(this, id, known.get(id));
    }

    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public File getPluginsFolder() { return pluginsFolder; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds); }

    @Override public World getWorld(String name) {
        for (World w : worlds) if (w.getName().equalsIgnoreCase(name)) return w;
        return null;
    }

    @Override public Logger getLogger() { return logger; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public PluginCommand getPluginCommand(String name) { return pluginManager.commands.get(name.toLowerCase(Locale.ROOT)); }

    /** Runs the command; false (after "Unknown command" to the sender) when no command has that label. */
    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) throws CommandException {
        String[] parts = commandLine.split(" ");
        PluginCommand target = parts.length == 0 ? null : getPluginCommand(parts[0]);
        if (target == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        target.execute(sender, parts[0].toLowerCase(Locale.ENGLISH), Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override public <T extends BanList<?>> T getBanList(BanList.Type type) {
        return (T) (type == BanList.Type.IP ? ipBans : nameBans);
    }

    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new SInventory(owner, size, title);
    }

    @Override public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return new SBossBar(title, color, style, flags);
    }

    @Override public synchronized ScoreboardManager getScoreboardManager() {
        if (scoreboardManager == null) scoreboardManager = new SScoreboardManager();
        return scoreboardManager;
    }
}
