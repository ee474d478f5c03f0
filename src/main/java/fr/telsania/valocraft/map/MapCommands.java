/*
 * Handles the admin-only /map command: onCommand checks the valocraft.admin permission and
 * dispatches on the first argument to one handler per subcommand, and onTabComplete suggests the
 * same subcommand names, map ids and per-subcommand values. Most handlers look a map up through
 * requireMap, change its MapData (spawns, zones or barriers, usually at the sender's position) and
 * then ask MapSystem to save that map. Barriers take two steps: pos1 and pos2 store block-aligned
 * corners in a per-player selection map, and addbarrier reads both corners from it. The play
 * subcommand turns a map into an Arena and hands it to the GameManager, either opening a selection
 * phase or starting directly with every online player.
 */
package fr.telsania.valocraft.map;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.arena.Arena;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.GameState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * The /map command tree — admin-only map configuration and wizards.
 */
public class MapCommands implements CommandExecutor, TabCompleter {

    /**
     * Checked both before running a subcommand and before offering completions, so players without
     * it get neither.
     */
    private static final String PERM_ADMIN = "valocraft.admin";

    private final ValoCraft plugin;
    /**
     * Every lookup, create, delete, reload and save goes through this instance; handlers only
     * change MapData in memory and then call saveMap to persist it.
     */
    private final MapSystem mapSystem;

    // Position selection per admin: [pos1, pos2]
    private final Map<UUID, Location[]> selections = new HashMap<>();

    /**
     * Fallback radii, in the same units as Location coordinates, used by parseDouble when the
     * sender omits the radius argument or types something that is not a number.
     */
    private static final double DEFAULT_BUY_RADIUS = 15.0;
    private static final double DEFAULT_SAFE_RADIUS = 20.0;
    private static final double DEFAULT_SITE_RADIUS = 10.0;
    private static final double DEFAULT_PLANT_RADIUS = 5.0;

    /**
     * Stores the plugin for server access and the GameManager, and the MapSystem that holds all
     * maps.
     */
    public MapCommands(ValoCraft plugin, MapSystem mapSystem) {
        this.plugin = plugin;
        this.mapSystem = mapSystem;
    }

    /**
     * Returns true on every path, including bad usage, so Bukkit never prints the plugin.yml usage
     * text; each handler sends its own usage or error message instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission(PERM_ADMIN)) {
            sender.sendMessage("§cYou don't have permission to use this command.");
            return true;
        }
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }
        // Subcommand names are matched case-insensitively, and an unknown name shows the same help
        // as no arguments.
        switch (args[0].toLowerCase()) {
            case "create" -> cmdCreate(sender, args);
            case "delete" -> cmdDelete(sender, args);
            case "list" -> cmdList(sender);
            case "info" -> cmdInfo(sender, args);
            case "reload" -> cmdReload(sender);
            case "tp" -> cmdTp(sender, args);
            case "setspawn" -> cmdSetSpawn(sender, args);
            case "clearspawns" -> cmdClearSpawns(sender, args);
            case "setsite" -> cmdSetSite(sender, args);
            case "setbuyzone" -> cmdSetBuyZone(sender, args);
            case "setsafezone" -> cmdSetSafeZone(sender, args);
            case "pos1" -> cmdPos(sender, 0);
            case "pos2" -> cmdPos(sender, 1);
            case "addbarrier" -> cmdAddBarrier(sender, args);
            case "removebarrier" -> cmdRemoveBarrier(sender, args);
            case "play" -> cmdPlay(sender, args);
            default -> sendHelp(sender);
        }
        return true;
    }

    // ── create ────────────────────────────────────────────────────────
    private void cmdCreate(CommandSender sender, String[] args) {
        // The world argument is optional: it falls back to the sender's current world, or to
        // "world" when the sender is not a player, such as the console.
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /map create <id> [world]");
            return;
        }
        // The id is lowercased and passed as both the id and the display name, so "/map create
        // Ascent" creates the map "ascent" displayed as "ascent".
        String id = args[1].toLowerCase();
        String world = args.length >= 3 ? args[2]
                : (sender instanceof Player p ? p.getWorld().getName() : "world");
        if (mapSystem.mapExists(id)) {
            sender.sendMessage("§cA map with id §e" + id + " §calready exists.");
            return;
        }
        // A null result from createMap is the only failure signal checked here.
        MapData data = mapSystem.createMap(id, id, world);
        if (data != null) {
            sender.sendMessage("§a[Map] Map '§e" + id + "§a' created in world '§e" + world + "§a'.");
        } else {
            sender.sendMessage("§cFailed to create the map.");
        }
    }

    // ── delete ────────────────────────────────────────────────────────
    private void cmdDelete(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /map delete <id>");
            return;
        }
        // Lowercased the same way as in create, so "/map delete Ascent" removes the map created as
        // "ascent".
        String id = args[1].toLowerCase();
        if (mapSystem.deleteMap(id)) {
            sender.sendMessage("§a[Map] Map '§e" + id + "§a' deleted.");
        } else {
            sender.sendMessage("§cMap '§e" + id + "§c' not found.");
        }
    }

    // ── list ──────────────────────────────────────────────────────────
    private void cmdList(CommandSender sender) {
        Collection<MapData> all = mapSystem.getAllMaps();
        if (all.isEmpty()) {
            sender.sendMessage("§7No map configured. Create one with §e/map create <id>§7.");
            return;
        }
        sender.sendMessage("§6=== ValoCraft Maps (" + all.size() + ") ===");
        for (MapData m : all) {
            // The check mark or cross comes from MapData.isPlayable, the same test info shows as
            // "Playable".
            String status = m.isPlayable() ? "§a✔" : "§c✘";
            sender.sendMessage(status + " §e" + m.getId() + " §7| world: " + m.getWorldName()
                    + " | spawns A:" + m.getAttackerSpawns().size()
                    + " D:" + m.getDefenderSpawns().size()
                    + " | zones:" + m.getZones().size()
                    + " | barriers:" + m.getBarriers().size());
        }
    }

    // ── info ──────────────────────────────────────────────────────────
    private void cmdInfo(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /map info <id>");
            return;
        }
        // requireMap has already told the sender the map is missing when it returns null, so the
        // handler only needs to stop.
        MapData m = requireMap(sender, args[1]);
        if (m == null)
            return;
        sender.sendMessage("§6=== " + m.getDisplayName() + " (" + m.getId() + ") ===");
        sender.sendMessage("§7World: §e" + m.getWorldName());
        sender.sendMessage("§7Playable: " + (m.isPlayable() ? "§aYes" : "§cNo (incomplete config)"));
        sender.sendMessage("§7Attacker spawns: §e" + m.getAttackerSpawns().size());
        sender.sendMessage("§7Defender spawns: §e" + m.getDefenderSpawns().size());
        sender.sendMessage("§7Zones: §e" + m.getZones().size());
        for (MapZone z : m.getZones()) {
            sender.sendMessage("  §8- §7" + z.getId() + " [" + z.getType().name() + "] r=" + z.getRadius());
        }
        sender.sendMessage("§7Barriers: §e" + m.getBarriers().size());
        for (MapBarrier b : m.getBarriers()) {
            // A duration of zero or less is shown as "permanent"; a positive value is shown in
            // seconds, for example 30 becomes " 30s".
            sender.sendMessage("  §8- §7" + b.getId() + " [" + b.getType().name() + "]"
                    + (b.getDurationSeconds() > 0 ? " " + b.getDurationSeconds() + "s" : " permanent")
                    + (b.isActive() ? " §aACTIVE" : " §8inactive"));
        }
    }

    // ── reload ────────────────────────────────────────────────────────
    private void cmdReload(CommandSender sender) {
        // The count is read after the reload, so it reflects the maps loaded from the new state.
        if (mapSystem.reloadMaps()) {
            sender.sendMessage("§a[Map] Maps reloaded. " + mapSystem.getAllMaps().size() + " map(s) active.");
        } else {
            sender.sendMessage("§cFailed to reload maps (see console).");
        }
    }

    // ── tp (admin teleport to map) ────────────────────────────────────
    private void cmdTp(CommandSender sender, String[] args) {
        // Teleporting needs a Player, so console senders are refused before any argument is read.
        if (!(sender instanceof Player p)) {
            sender.sendMessage("§cPlayers only.");
            return;
        }
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /map tp <id>");
            return;
        }
        MapData m = requireMap(sender, args[1]);
        if (m == null)
            return;
        // Teleports to the first attacker spawn (or the world spawn if none)
        Location target = !m.getAttackerSpawns().isEmpty()
                ? m.getAttackerSpawns().get(0)
                : null;
        // With no attacker spawn the target falls back to the world's spawn point, and Bukkit's
        // getWorld returns null when that world is not loaded, which ends the command with a
        // message.
        if (target == null) {
            World w = plugin.getServer().getWorld(m.getWorldName());
            if (w == null) {
                sender.sendMessage("§cWorld '§e" + m.getWorldName() + "§c' is not loaded.");
                return;
            }
            target = w.getSpawnLocation();
        }
        p.teleport(target);
        sender.sendMessage("§a[Map] Teleported to '§e" + m.getId() + "§a'.");
    }

    // ── setspawn ──────────────────────────────────────────────────────
    private void cmdSetSpawn(CommandSender sender, String[] args) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage("§cPlayers only.");
            return;
        }
        if (args.length < 3) {
            sender.sendMessage("§cUsage: /map setspawn <id> <attackers|defenders>");
            return;
        }
        MapData m = requireMap(sender, args[1]);
        if (m == null)
            return;
        // The spawn takes the player's full location, including yaw and pitch, not a block-aligned
        // one.
        Location loc = p.getLocation();
        switch (args[2].toLowerCase()) {
            case "attackers" -> {
                m.addAttackerSpawn(loc);
                mapSystem.saveMap(m.getId());
                // The number shown is the list size after the add, so the third attacker spawn is
                // reported as "#3".
                sender.sendMessage("§a[Map] Attacker spawn #" + m.getAttackerSpawns().size()
                        + " added to '§e" + m.getId() + "§a' at " + fmtLoc(loc));
            }
            case "defenders" -> {
                m.addDefenderSpawn(loc);
                mapSystem.saveMap(m.getId());
                sender.sendMessage("§a[Map] Defender spawn #" + m.getDefenderSpawns().size()
                        + " added to '§e" + m.getId() + "§a' at " + fmtLoc(loc));
            }
            default -> sender.sendMessage("§cUnknown team: use §eattackers §cor §edefenders§c.");
        }
    }

    // ── clearspawns ───────────────────────────────────────────────────
    private void cmdClearSpawns(CommandSender sender, String[] args) {
        // Unlike setspawn this needs no position, so the console can run it too.
        if (args.length < 3) {
            sender.sendMessage("§cUsage: /map clearspawns <id> <attackers|defenders>");
            return;
        }
        MapData m = requireMap(sender, args[1]);
        if (m == null)
            return;
        switch (args[2].toLowerCase()) {
            case "attackers" -> {
                m.clearAttackerSpawns();
                sender.sendMessage("§a[Map] Attacker spawns cleared.");
            }
            case "defenders" -> {
                m.clearDefenderSpawns();
                sender.sendMessage("§a[Map] Defender spawns cleared.");
            }
            // Returning here skips the save below, so a mistyped team name leaves the stored map
            // untouched.
            default -> {
                sender.sendMessage("§cUnknown team: use §eattackers §cor §edefenders§c.");
                return;
            }
        }
        mapSystem.saveMap(m.getId());
    }

    // ── setsite ───────────────────────────────────────────────────────
    private void cmdSetSite(CommandSender sender, String[] args) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage("§cPlayers only.");
            return;
        }
        if (args.length < 3) {
            sender.sendMessage("§cUsage: /map setsite <id> <A|B> [radius] [plantRadius]");
            return;
        }
        MapData m = requireMap(sender, args[1]);
        if (m == null)
            return;
        // Uppercasing lets "a" and "A" both select site A; the zone id then uses the lowercase
        // label, so either spelling gives "site_a".
        String label = args[2].toUpperCase();
        MapZone.ZoneType type = switch (label) {
            case "A" -> MapZone.ZoneType.SPIKE_SITE_A;
            case "B" -> MapZone.ZoneType.SPIKE_SITE_B;
            default -> null;
        };
        if (type == null) {
            sender.sendMessage("§cUnknown site: use §eA §cor §eB§c.");
            return;
        }
        // The site radius is the fourth argument and the plant radius the fifth; "/map setsite
        // dust A 12" gives radius 12.0 and the default plant radius 5.0.
        double radius = parseDouble(args, 3, DEFAULT_SITE_RADIUS);
        double plantRadius = parseDouble(args, 4, DEFAULT_PLANT_RADIUS);
        Location loc = p.getLocation();
        String zoneId = "site_" + label.toLowerCase();

        // Because the id is fixed per label, removing it first makes a repeated setsite move the
        // site instead of adding a second one.
        m.removeZone(zoneId); // a single site of each type
        m.addZone(new MapZone(zoneId, type, loc, radius, plantRadius));
        mapSystem.saveMap(m.getId());
        sender.sendMessage("§a[Map] Site §e" + label + "§a set at " + fmtLoc(loc)
                + " (radius=" + radius + ", plant=" + plantRadius + ")");
    }

    // ── setbuyzone / setsafezone ──────────────────────────────────────
    private void cmdSetBuyZone(CommandSender sender, String[] args) {
        addRadialZone(sender, args, MapZone.ZoneType.BUY_ZONE, "buy", DEFAULT_BUY_RADIUS, "Buy zone");
    }

    private void cmdSetSafeZone(CommandSender sender, String[] args) {
        addRadialZone(sender, args, MapZone.ZoneType.SAFE_ZONE, "safe", DEFAULT_SAFE_RADIUS, "Safe zone");
    }

    /**
     * Shared by setbuyzone and setsafezone, which differ only in zone type, id prefix, default
     * radius and the label used in messages.
     */
    private void addRadialZone(CommandSender sender, String[] args, MapZone.ZoneType type,
            String prefix, double defRadius, String label) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage("§cPlayers only.");
            return;
        }
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /map set" + prefix + "zone <id> [radius]");
            return;
        }
        MapData m = requireMap(sender, args[1]);
        if (m == null)
            return;
        // Here the radius is the third argument, at index 2, since this command has no team or
        // site argument.
        double radius = parseDouble(args, 2, defRadius);
        // The id counts zones of this type only, so a map with two buy zones gets "buy_3",
        // whatever other zone types it holds.
        String zoneId = prefix + "_" + (m.getZonesByType(type).size() + 1);
        m.addZone(new MapZone(zoneId, type, p.getLocation(), radius));
        mapSystem.saveMap(m.getId());
        sender.sendMessage("§a[Map] " + label + " §e" + zoneId + "§a added (radius=" + radius + ").");
    }

    // ── pos1 / pos2 (barrier wizard) ──────────────────────────────────
    private void cmdPos(CommandSender sender, int index) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage("§cPlayers only.");
            return;
        }
        // Snapping to the block's location drops fractions and rotation: standing at (10.7, 64.0,
        // -3.2) stores (10, 64, -4), since block coordinates round down.
        Location loc = p.getLocation().getBlock().getLocation();
        // The two-slot array is created on first use and kept afterwards, so setting pos2 keeps
        // the earlier pos1 and the corners stay available for more barriers.
        Location[] sel = selections.computeIfAbsent(p.getUniqueId(), k -> new Location[2]);
        sel[index] = loc;
        // The hint only appears once both slots hold a corner, which is the same condition
        // addbarrier checks.
        sender.sendMessage("§a[Map] Corner §epos" + (index + 1) + "§a set at " + fmtLoc(loc)
                + (sel[0] != null && sel[1] != null ? " §7— ready for §e/map addbarrier" : ""));
    }

    private void cmdAddBarrier(CommandSender sender, String[] args) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage("§cPlayers only.");
            return;
        }
        if (args.length < 3) {
            sender.sendMessage("§cUsage: /map addbarrier <id> <INVISIBLE|GLASS|ONEWAY|TEMPORARY> [duration]");
            sender.sendMessage("§7Select both corners first with §e/map pos1 §7and §e/map pos2§7.");
            return;
        }
        MapData m = requireMap(sender, args[1]);
        if (m == null)
            return;
        // A missing entry means the player never ran pos1 or pos2; a null slot means only one of
        // them was run.
        Location[] sel = selections.get(p.getUniqueId());
        if (sel == null || sel[0] == null || sel[1] == null) {
            sender.sendMessage("§cSelect both corners first: §e/map pos1 §cthen §e/map pos2§c.");
            return;
        }
        MapBarrier.BarrierType type;
        try {
            // Short names map to the enum constant names, and any other input passes through
            // uppercased, so full names like "glass_barrier" are accepted too; valueOf throws
            // IllegalArgumentException for anything else, which the catch turns into a message.
            String name = switch (args[2].toUpperCase()) {
                case "INVISIBLE" -> "INVISIBLE_BARRIER";
                case "GLASS" -> "GLASS_BARRIER";
                case "ONEWAY" -> "ONE_WAY_BARRIER";
                case "TEMPORARY" -> "TEMPORARY_BARRIER";
                default -> args[2].toUpperCase();
            };
            type = MapBarrier.BarrierType.valueOf(name);
        } catch (IllegalArgumentException e) {
            sender.sendMessage("§cInvalid type. Available: INVISIBLE, GLASS, ONEWAY, TEMPORARY");
            return;
        }
        // Read through parseDouble and cast, so "7.9" becomes 7 seconds, and a missing or
        // non-numeric value becomes 0, which the messages show as permanent.
        int duration = (int) parseDouble(args, 3, 0);
        // The id starts one past the current total of barriers, so a map with 2 barriers gets
        // "barrier_3", and moves up past any id a barrier of the map already holds (after
        // /map removebarrier the count no longer tells which ids are free).
        int n = m.getBarriers().size() + 1;
        while (m.getBarriers().stream().map(MapBarrier::getId).anyMatch(("barrier_" + n)::equalsIgnoreCase))
            n++;
        String barrierId = "barrier_" + n;

        // The barrier gets the stored corners themselves, in pos1 then pos2 order.
        m.addBarrier(new MapBarrier(barrierId, type, sel[0], sel[1], duration));
        mapSystem.saveMap(m.getId());
        sender.sendMessage("§a[Map] Barrier §e" + barrierId + "§a (" + type.name() + ") added "
                + fmtLoc(sel[0]) + " §7→ §a" + fmtLoc(sel[1])
                + (duration > 0 ? " §7| §e" + duration + "s" : " §7| permanent"));
    }

    private void cmdRemoveBarrier(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage("§cUsage: /map removebarrier <id> <barrierId>");
            return;
        }
        MapData m = requireMap(sender, args[1]);
        if (m == null)
            return;
        // The barrier id is passed as typed, and only a successful removal triggers a save.
        if (m.removeBarrier(args[2])) {
            mapSystem.saveMap(m.getId());
            sender.sendMessage("§a[Map] Barrier §e" + args[2] + "§a removed.");
        } else {
            sender.sendMessage("§cBarrier '§e" + args[2] + "§c' not found.");
        }
    }

    // ── play ──────────────────────────────────────────────────────────
    private void cmdPlay(CommandSender sender, String[] args) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage("§cPlayers only.");
            return;
        }
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /map play <id> [force]");
            return;
        }
        MapData m = requireMap(sender, args[1]);
        if (m == null)
            return;
        // Both teams need at least one spawn before a match can start, whatever isPlayable
        // reports.
        if (m.getAttackerSpawns().isEmpty() || m.getDefenderSpawns().isEmpty()) {
            sender.sendMessage("§cThis map has no spawns yet. Use §e/map setspawn " + m.getId()
                    + " attackers/defenders§c.");
            return;
        }
        GameManager gm = plugin.getGameManager();
        if (gm == null) {
            sender.sendMessage("§cGame manager unavailable.");
            return;
        }
        // Only one match may run at a time, so any state other than IDLE refuses the command.
        if (gm.getState() != GameState.IDLE) {
            sender.sendMessage("§cA match is already running. Stop it first with §e/vc stop§c.");
            return;
        }
        Arena arena = m.toArena();
        // Only the exact word "force", in any letter case, as the third argument selects the
        // direct start; any other third argument opens the normal selection phase.
        boolean force = args.length >= 3 && args[2].equalsIgnoreCase("force");
        if (force) {
            // All online players as participants, skipping selection
            List<Player> players = new ArrayList<>(plugin.getServer().getOnlinePlayers());
            gm.startGame(arena, players);
            sender.sendMessage("§a[Map] Match force-started on '§e" + m.getId()
                    + "§a' with " + players.size() + " player(s).");
        } else {
            // Without force the sender is passed to createGame along with the arena, and players
            // then pick agents before the match begins.
            gm.createGame(arena, p);
            sender.sendMessage("§a[Map] Selection phase started on '§e" + m.getId()
                    + "§a'. Players: pick your agent with §e/vc agent§a.");
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission(PERM_ADMIN))
            return List.of();
        // With one argument the subcommand names are suggested, filtered by what has been typed so
        // far.
        if (args.length == 1)
            return filter(List.of("create", "delete", "list", "info", "reload", "tp",
                    "setspawn", "clearspawns", "setsite", "setbuyzone", "setsafezone",
                    "pos1", "pos2", "addbarrier", "removebarrier", "play"), args[0]);
        String sub = args[0].toLowerCase();
        // The second argument is a map id for every subcommand except those that take none;
        // unknown subcommands also receive map-id suggestions.
        if (args.length == 2 && !sub.equals("create") && !sub.equals("list")
                && !sub.equals("reload") && !sub.equals("pos1") && !sub.equals("pos2")) {
            return filter(mapSystem.getAllMaps().stream().map(MapData::getId).toList(), args[1]);
        }
        if (args.length == 3) {
            // Only the third argument has fixed choices, and only for the four subcommands listed;
            // later arguments such as radii and durations get no suggestions.
            return switch (sub) {
                case "setspawn", "clearspawns" -> filter(List.of("attackers", "defenders"), args[2]);
                case "setsite" -> filter(List.of("A", "B"), args[2]);
                case "addbarrier" -> filter(List.of("INVISIBLE", "GLASS", "ONEWAY", "TEMPORARY"), args[2]);
                case "play" -> filter(List.of("force"), args[2]);
                default -> List.of();
            };
        }
        return List.of();
    }

    // ── Helpers ───────────────────────────────────────────────────────
    private MapData requireMap(CommandSender sender, String id) {
        // The id is passed as typed, while create and delete lowercase theirs first.
        MapData m = mapSystem.getMap(id);
        if (m == null)
            sender.sendMessage("§cMap '§e" + id + "§c' not found. Use §e/map list§c.");
        return m;
    }

    /**
     * Returns the default both when the argument is absent and when it is not a number, so "/map
     * setbuyzone dust abc" uses 15.0 with no error message.
     */
    private double parseDouble(String[] args, int index, double def) {
        if (args.length <= index)
            return def;
        try {
            return Double.parseDouble(args[index]);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private String fmtLoc(Location l) {
        // Each coordinate is rounded to a whole number for display, so 12.6 shows as 13, and the
        // trailing reset code stops the grey colour from running into the rest of the message.
        return String.format("§7(%.0f, %.0f, %.0f)§r", l.getX(), l.getY(), l.getZ());
    }

    private List<String> filter(List<String> options, String prefix) {
        // Matching ignores case on both sides, so "SE" offers setspawn, setsite, setbuyzone and
        // setsafezone, and an empty prefix keeps every option.
        return options.stream().filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase()))
                .collect(Collectors.toList());
    }

    /**
     * Shown for no arguments and for unknown subcommands; pos1 and pos2 appear only as part of the
     * addbarrier line.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6=== /map commands ===");
        sender.sendMessage("§e/map create <id> [world] §8| §e/map delete <id> §8| §e/map list §8| §e/map info <id>");
        sender.sendMessage("§e/map tp <id> §8| §e/map reload");
        sender.sendMessage("§e/map setspawn <id> <attackers|defenders> §8| §e/map clearspawns <id> <team>");
        sender.sendMessage("§e/map setsite <id> <A|B> [radius] [plantRadius]");
        sender.sendMessage("§e/map setbuyzone <id> [radius] §8| §e/map setsafezone <id> [radius]");
        sender.sendMessage("§e/map pos1 §8+ §e/map pos2 §8then §e/map addbarrier <id> <type> [duration]");
        sender.sendMessage("§e/map removebarrier <id> <barrierId>");
        sender.sendMessage("§a/map play <id> [force] §7— start a match on this map");
    }
}
