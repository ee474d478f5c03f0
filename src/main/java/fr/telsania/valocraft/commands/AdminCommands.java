/*
 * Executes and tab-completes the admin subcommands, reading the subcommand name from args[1] and
 * leaving args[0] unchecked. Each call first requires the valocraft.admin permission. It then
 * switches on the subcommand and calls into the game and economy managers fetched from the plugin.
 * Missing arguments print a usage line, unknown players or worlds print an error, and unknown
 * subcommands print the help list. onCommand returns true on every path, so Bukkit never adds its
 * own usage message, and onTabComplete offers the words onCommand accepts at each argument
 * position.
 */
package fr.telsania.valocraft.commands;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.economy.EconomyManager;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.Team;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class AdminCommands implements CommandExecutor, TabCompleter {

    private final ValoCraft plugin;

    public AdminCommands(ValoCraft plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd,
                             String label, String[] args) {
        if (!sender.hasPermission("valocraft.admin")) {
            sender.sendMessage("§cPermission denied.");
            return true;
        }
        // Fewer than two arguments means no subcommand was given, so help is shown.
        if (args.length < 2) { sendHelp(sender); return true; }

        GameManager gm = plugin.getGameManager();
        EconomyManager em = plugin.getEconomyManager();

        // Lowercased so subcommand names match in any case, e.g. "DEBUG" runs debug.
        switch (args[1].toLowerCase()) {

            // -- /vc admin tp-all <world> --
            case "tp-all" -> {
                if (args.length < 3) { sender.sendMessage("§cUsage: /vc admin tp-all <world>"); return true; }
                World w = Bukkit.getWorld(args[2]);
                if (w == null) { sender.sendMessage("§cWorld not found."); return true; }
                // Moves each player the game manager tracks to that world's spawn point; the count
                // in the reply is read again after the loop.
                gm.getAllPlayers().forEach(p -> p.teleport(w.getSpawnLocation()));
                sender.sendMessage("§a✔ " + gm.getAllPlayers().size() + " player(s) teleported.");
            }

            // -- /vc admin team <player> <atk|def> --
            case "team" -> {
                if (args.length < 4) { sender.sendMessage("§cUsage: /vc admin team <player> <atk|def>"); return true; }
                Player target = Bukkit.getPlayer(args[2]);
                if (target == null) { sender.sendMessage("§cPlayer not found."); return true; }
                // Only "atk" in any case picks attackers; any other word, "def" or a typo alike,
                // assigns defenders.
                Team t = args[3].equalsIgnoreCase("atk") ? Team.ATTACKER : Team.DEFENDER;
                gm.reintegratePlayer(target, t);
                sender.sendMessage("§a✔ §f" + target.getName() + " §7-> " + t.getDisplayName());
                target.sendMessage("§7Your team has changed : " + t.getColor() + t.getDisplayName());
            }

            // -- /vc admin kill <player> --
            case "kill" -> {
                if (args.length < 3) { sender.sendMessage("§cUsage: /vc admin kill <player>"); return true; }
                Player target = Bukkit.getPlayer(args[2]);
                if (target == null) { sender.sendMessage("§cPlayer not found."); return true; }
                // Goes through the game manager's normal death handling instead of damaging the
                // player.
                gm.handlePlayerDeath(target);
                sender.sendMessage("§a✔ " + target.getName() + " §7eliminated from the round.");
            }

            // -- /vc admin revive <player> --
            case "revive" -> {
                if (args.length < 3) { sender.sendMessage("§cUsage: /vc admin revive <player>"); return true; }
                Player target = Bukkit.getPlayer(args[2]);
                if (target == null) { sender.sendMessage("§cPlayer not found."); return true; }
                // The game manager takes the player back into the round, then health is reset.
                gm.markAlive(target);
                // Health goes to the current value of the max-health attribute, modifiers
                // included, so the player comes back at full health.
                target.setHealth(target.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
                sender.sendMessage("§a✔ " + target.getName() + " §7revived.");
            }

            // -- /vc admin credits <player> <set|add> <amount> --
            case "credits" -> {
                if (args.length < 5) { sender.sendMessage("§cUsage: /vc admin credits <player> <set|add> <n>"); return true; }
                Player target = Bukkit.getPlayer(args[2]);
                if (target == null) { sender.sendMessage("§cPlayer not found."); return true; }
                try {
                    // Non-numeric text or a value outside int range throws NumberFormatException,
                    // and only the error line is sent.
                    int n = Integer.parseInt(args[4]);
                    // Only "set" replaces the balance; any other mode word adds, and a negative n
                    // is passed to addCredits unchanged.
                    if (args[3].equalsIgnoreCase("set")) em.setCredits(target, n);
                    else em.addCredits(target, n);
                    sender.sendMessage("§a✔ Credits of " + target.getName() + " : §e" + em.getCredits(target));
                } catch (NumberFormatException e) {
                    sender.sendMessage("§cInvalid number.");
                }
            }

            // -- /vc admin endround <atk|def> --
            case "endround" -> {
                if (args.length < 3) { sender.sendMessage("§cUsage: /vc admin endround <atk|def>"); return true; }
                // Same parsing as team: anything other than "atk" makes the defenders the winner.
                Team winner = args[2].equalsIgnoreCase("atk") ? Team.ATTACKER : Team.DEFENDER;
                // Without a round manager nothing happens and the sender gets no reply.
                if (gm.getRoundManager() != null) {
                    gm.getRoundManager().endRound(winner,
                            "§8[Admin] §r" + winner.getColor() + "§l" + winner.getDisplayName()
                                    + " §r§7win the round.");
                    sender.sendMessage("§a✔ Round force-ended.");
                }
            }

            // -- /vc admin debug --
            case "debug" -> {
                sender.sendMessage("§8§m---- §eValoCraft Debug §8§m----");
                sender.sendMessage("§7Status : §e" + gm.getState());
                // Each optional manager or arena is null-checked and shown as a placeholder
                // instead.
                sender.sendMessage("§7Round : §e"
                        + (gm.getRoundManager() != null ? gm.getRoundManager().getCurrentRound() : "--"));
                sender.sendMessage("§7ATK : §e" + gm.getScore(Team.ATTACKER)
                        + " pts / " + gm.getTeamPlayers(Team.ATTACKER).size() + " players");
                sender.sendMessage("§7DEF : §e" + gm.getScore(Team.DEFENDER)
                        + " pts / " + gm.getTeamPlayers(Team.DEFENDER).size() + " players");
                sender.sendMessage("§7Spike : §e"
                        + (gm.getSpikeManager() != null ? gm.getSpikeManager().getState() : "null"));
                sender.sendMessage("§7Arena : §e"
                        + (gm.getActiveArena() != null ? gm.getActiveArena().getName() : "no"));
                sender.sendMessage("§7Total players : §e" + gm.getAllPlayers().size());
                sender.sendMessage("§8§m--------------------------");
            }

            // Unknown subcommands fall through to help, and the method still returns true.
            default -> sendHelp(sender);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd,
                                      String alias, String[] args) {
        if (!sender.hasPermission("valocraft.admin")) return List.of();
        // args.length counts the word being typed, so 2 means the subcommand is being completed;
        // suggestions are filtered by the lowercased prefix typed so far.
        if (args.length == 2)
            return List.of("tp-all","team","kill","revive","credits","endround","debug")
                    .stream().filter(s -> s.startsWith(args[1].toLowerCase())).toList();
        // Third word for subcommands that take a player: online names starting with what is typed,
        // compared without case.
        if (args.length == 3 && List.of("team","kill","revive","credits").contains(args[1].toLowerCase()))
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[2].toLowerCase())).toList();
        if (args.length == 4 && args[1].equalsIgnoreCase("team"))
            return List.of("atk","def");
        if (args.length == 4 && args[1].equalsIgnoreCase("credits"))
            return List.of("set","add");
        // Checked after the player-name branch, which cannot catch endround because it is not in
        // that list.
        if (args.length == 3 && args[1].equalsIgnoreCase("endround"))
            return List.of("atk","def");
        return List.of();
    }

    /**
     * Lists the same subcommands as the switch in onCommand, with their arguments.
     */
    private void sendHelp(CommandSender s) {
        s.sendMessage("§8§m-- §eAdmin ValoCraft §8§m--");
        s.sendMessage("§e/vc admin tp-all <world>     §7-- TP all players");
        s.sendMessage("§e/vc admin team <j> <atk|def> §7-- Change team");
        s.sendMessage("§e/vc admin kill <player>      §7-- Eliminate from round");
        s.sendMessage("§e/vc admin revive <player>    §7-- Revive");
        s.sendMessage("§e/vc admin credits <j> <set|add> <n>");
        s.sendMessage("§e/vc admin endround <atk|def>  §7-- Force round end");
        s.sendMessage("§e/vc admin debug              §7-- Game state");
    }
}
