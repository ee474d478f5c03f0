/*
 * Handles the admin-only /anticheat command and its tab completion, turning each subcommand into a
 * call on the shared AntiCheatSystem and echoing the result to the sender as colour-coded chat
 * lines. onCommand checks the permission, picks a handler by the first argument, and each handler
 * validates its own second argument before touching the system. Violation points, history and
 * exemptions all live in AntiCheatSystem; this class keeps no state beyond that reference.
 */
package fr.telsania.valocraft.anticheat;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class AntiCheatCommands implements CommandExecutor, TabCompleter {

    private static final String PERM_ADMIN = "valocraft.anticheat.admin";

    private final AntiCheatSystem antiCheatSystem;

    public AntiCheatCommands(AntiCheatSystem antiCheatSystem) {
        this.antiCheatSystem = antiCheatSystem;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check runs before any argument parsing, so a sender without it gets only
        // the refusal, even for the help text; tab completion applies the same check and returns
        // nothing.
        if (!sender.hasPermission(PERM_ADMIN)) {
            sender.sendMessage("§c[AntiCheat] §7You don't have permission.");
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Subcommands are matched lower-cased, so "Status" and "STATUS" both work; an unknown word
        // falls through to the help text, and the method returns true on every path so Bukkit
        // never prints its own usage line.
        switch (args[0].toLowerCase()) {
            case "reload"     -> handleReload(sender);
            case "status"     -> handleStatus(sender, args);
            case "exempt"     -> handleExempt(sender, args, true);
            case "unexempt"   -> handleExempt(sender, args, false);
            case "violations" -> handleViolations(sender);
            case "clear"      -> handleClear(sender, args);
            default            -> sendHelp(sender);
        }
        return true;
    }

    private void handleReload(CommandSender sender) {
        antiCheatSystem.reload();
        sender.sendMessage("§9[AntiCheat] §7Configuration reloaded.");
    }

    private void handleStatus(CommandSender sender, String[] args) {
        if (args.length < 2) { sender.sendMessage("§c Usage: /anticheat status <player>"); return; }
        // Only online players are looked up here; an offline name gets the not-found message even
        // if it still has recorded points.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) { sender.sendMessage("§c[AntiCheat] §7Player §e" + args[1] + " §7not found."); return; }

        int points = antiCheatSystem.getViolationPoints(target.getUniqueId());
        List<String> history = antiCheatSystem.getViolationHistory(target.getUniqueId());

        sender.sendMessage("§9══ AntiCheat Status : §e" + target.getName() + " §9══");
        sender.sendMessage("§7Points de violation : §c" + points);
        sender.sendMessage("§7Exempted: §e" + (antiCheatSystem.isExempt(target) ? "§aOui" : "§cNon"));

        if (history.isEmpty()) {
            sender.sendMessage("§7No violation recorded.");
        } else {
            sender.sendMessage("§7History (last 50):");
            // Prints at most the last ten entries: with 25 history entries start is 15 and entries
            // 15 through 24 are sent, while with 4 entries start stays 0 and all four are shown.
            int start = Math.max(0, history.size() - 10);
            for (int i = start; i < history.size(); i++) {
                sender.sendMessage("  §8" + history.get(i));
            }
        }
    }

    private void handleExempt(CommandSender sender, String[] args, boolean exempt) {
        // The name is passed through as typed without checking that such a player exists, so
        // exemptions can be set for players who are offline or have never joined.
        if (args.length < 2) { sender.sendMessage("§c Usage: /anticheat " + (exempt ? "exempt" : "unexempt") + " <player>"); return; }
        String playerName = args[1];
        if (exempt) {
            antiCheatSystem.addExemption(playerName);
            sender.sendMessage("§9[AntiCheat] §7" + playerName + " §aexempted§7.");
        } else {
            antiCheatSystem.removeExemption(playerName);
            sender.sendMessage("§9[AntiCheat] §7Exemption de §e" + playerName + " §7removed.");
        }
    }

    private void handleViolations(CommandSender sender) {
        Map<UUID, Integer> violators = antiCheatSystem.getAllViolators();
        if (violators.isEmpty()) {
            sender.sendMessage("§9[AntiCheat] §7No violation active.");
            return;
        }
        sender.sendMessage("§9══ Violations actives §9══");
        // Entries are sorted by points, highest first: with A at 12 points and B at 30, B is
        // listed before A.
        violators.entrySet().stream()
                .sorted(Map.Entry.<UUID, Integer>comparingByValue().reversed())
                .forEach(entry -> {
                    // The offline lookup may yield no stored name for a UUID the server has not
                    // seen, in which case the raw UUID is printed instead.
                    String name = Bukkit.getOfflinePlayer(entry.getKey()).getName();
                    sender.sendMessage("  §e" + (name != null ? name : entry.getKey()) + " §8→ §c" + entry.getValue() + " pts");
                });
    }

    private void handleClear(CommandSender sender, String[] args) {
        if (args.length < 2) { sender.sendMessage("§c Usage: /anticheat clear <player>"); return; }
        Player target = Bukkit.getPlayer(args[1]);
        UUID uid; String name;
        // An online player is resolved first for its exact UUID and name; otherwise the typed name
        // goes through the offline lookup and the confirmation echoes the name as typed.
        if (target != null) { uid = target.getUniqueId(); name = target.getName(); }
        else { OfflinePlayer offline = Bukkit.getOfflinePlayer(args[1]); uid = offline.getUniqueId(); name = args[1]; }
        antiCheatSystem.clearViolations(uid);
        sender.sendMessage("§9[AntiCheat] §7Violations de §e" + name + " §7cleared.");
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§9══ AntiCheat Commands §9══");
        sender.sendMessage("§e/anticheat reload §8- §7Reload the config");
        sender.sendMessage("§e/anticheat status <player> §8- §7Statut d'un player");
        sender.sendMessage("§e/anticheat exempt <player> §8- §7Exempter un player");
        sender.sendMessage("§e/anticheat unexempt <player> §8- §7Remove an exemption");
        sender.sendMessage("§e/anticheat violations §8- §7List active violations");
        sender.sendMessage("§e/anticheat clear <player> §8- §7Clear violations");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission(PERM_ADMIN)) return Collections.emptyList();

        if (args.length == 1) {
            List<String> subs = Arrays.asList("reload", "status", "exempt", "unexempt", "violations", "clear");
            // First argument: the six subcommands filtered by prefix of the lower-cased input, so
            // "st" gives only "status" and an empty argument gives all six.
            return subs.stream().filter(s -> s.startsWith(args[0].toLowerCase())).collect(Collectors.toList());
        }
        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // Second argument: only subcommands that take a player get suggestions, namely online
            // player names matched by case-insensitive prefix; every other case returns an empty
            // list.
            if (Arrays.asList("status", "exempt", "unexempt", "clear").contains(sub)) {
                return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(n -> n.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }
        return Collections.emptyList();
    }
}
