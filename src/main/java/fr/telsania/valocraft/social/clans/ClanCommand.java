/*
 * Handles the /clan command for players by dispatching the lowercased first argument to
 * ClanManager, ClanBank, ClanChat or ClanWar. Before dispatching, it checks how many arguments
 * follow and turns them into a name, amount, message or online player. Console senders are
 * refused, and a missing or unknown subcommand prints the help. onCommand returns true on every
 * path, so Bukkit never falls back to the usage text from plugin.yml.
 */
package fr.telsania.valocraft.social.clans;

import fr.telsania.valocraft.ValoCraft;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /clan : création, membres, grades, banque, chat et guerres de clans.
 */
public class ClanCommand implements CommandExecutor {

    private final ValoCraft   plugin;
    private final ClanManager clanManager;
    private final ClanBank    clanBank;
    private final ClanChat    clanChat;
    private final ClanWar     clanWar;

    public ClanCommand(ValoCraft plugin, ClanManager clanManager, ClanBank clanBank, ClanChat clanChat, ClanWar clanWar) {
        this.plugin      = plugin;
        this.clanManager = clanManager;
        this.clanBank    = clanBank;
        this.clanChat    = clanChat;
        this.clanWar     = clanWar;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cPlayers only.");
            return true;
        }
        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // Lowercasing makes subcommands case-insensitive; the arguments after it keep their case.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "create" -> {
                // Only args[1] and args[2] are passed, so a multi-word name is cut to its first
                // word and anything after the tag is ignored.
                if (args.length < 3) {
                    player.sendMessage("§cUsage: /clan create <name> <tag>");
                    return true;
                }
                clanManager.createClan(player, args[1], args[2]);
            }
            case "accept"     -> clanManager.acceptInvite(player);
            case "decline"    -> clanManager.declineInvite(player);
            case "leave"      -> clanManager.leaveClan(player);
            case "disband"    -> clanManager.disbandClan(player);
            case "info"       -> sendInfo(player);
            case "top"        -> sendTop(player);
            case "togglechat" -> clanChat.toggleClanChat(player);
            case "balance" -> {
                // Checked here so that a player without a clan gets this message instead of a
                // balance line.
                if (!clanManager.hasClan(player)) {
                    player.sendMessage("§c[CLAN] §7You are not in a clan.");
                    return true;
                }
                player.sendMessage("§a[CLAN] §7Bank balance: §f" + clanBank.getBalance(player) + " credits");
            }
            case "deposit", "withdraw" -> {
                // Missing and non-numeric amounts both become null and share one usage message.
                // For example, /clan deposit 50 passes 50, while /clan deposit ten prints the
                // usage. Zero and negative numbers are not rejected here.
                Integer amount = args.length < 2 ? null : parseAmount(args[1]);
                if (amount == null) {
                    player.sendMessage("§cUsage: /clan " + sub + " <amount>");
                    return true;
                }
                if (sub.equals("deposit")) {
                    clanBank.deposit(player, amount);
                } else {
                    clanBank.withdraw(player, amount);
                }
            }
            case "chat" -> {
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /clan chat <message>");
                    return true;
                }
                // Every word after chat is rejoined with single spaces: /clan chat gg team sends
                // gg team.
                clanChat.sendClanMessage(player, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
            }
            case "war" -> {
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /clan war <clan name>");
                    return true;
                }
                // The name is rebuilt from all remaining arguments so that clan names with spaces
                // can be typed.
                String name = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                Clan target = null;
                // The loop does not stop at a match. When several clans share the name, ignoring
                // case, the last one in getAllClans order is the target.
                for (Clan clan : clanManager.getAllClans()) {
                    if (clan.getName().equalsIgnoreCase(name)) {
                        target = clan;
                    }
                }
                if (target == null) {
                    player.sendMessage("§c[CLAN] §7No clan named " + name + ".");
                    player.sendMessage("§cUsage: /clan war <clan name>");
                    return true;
                }
                clanWar.declareWar(player, target);
            }
            case "invite", "kick", "promote", "demote", "transfer" -> {
                String usage = "§cUsage: /clan " + sub + " <player>";
                if (args.length < 2) {
                    player.sendMessage(usage);
                    return true;
                }
                // Only a currently online player can be named; any other name gets the not-found
                // line followed by the usage.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    player.sendMessage("§c[CLAN] §7Player not found: " + args[1]);
                    player.sendMessage(usage);
                    return true;
                }
                // sub can only be one of the five listed names here, so default stands for
                // transfer.
                switch (sub) {
                    case "invite"  -> clanManager.invitePlayer(player, target);
                    case "kick"    -> clanManager.kickMember(player, target);
                    case "promote" -> clanManager.promoteMember(player, target);
                    case "demote"  -> clanManager.demoteMember(player, target);
                    default        -> clanManager.transferLeadership(player, target);
                }
            }
            default -> sendHelp(player);
        }
        return true;
    }

    /**
     * Boxed result so that null can signal text that is not an int, including values beyond the
     * int range such as 3000000000.
     */
    private Integer parseAmount(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void sendInfo(Player player) {
        Clan clan = clanManager.getClan(player);
        if (clan == null) {
            player.sendMessage("§c[CLAN] §7You are not in a clan.");
            return;
        }
        player.sendMessage("§a§l[CLAN] §r" + clan.getDisplayName());
        player.sendMessage("§7Leader: §f" + Bukkit.getOfflinePlayer(clan.getLeader()).getName());
        StringBuilder members = new StringBuilder();
        for (UUID memberId : clan.getMembers()) {
            // A separator is added before every name except the first.
            if (members.length() > 0) members.append("§7, ");
            // Leader is tested before officer, so the leader is coloured gold (§6) whatever
            // isOfficer says of them; officers get yellow and the rest white.
            String roleColor = clan.isLeader(memberId) ? "§6" : clan.isOfficer(memberId) ? "§e" : "§f";
            members.append(roleColor).append(Bukkit.getOfflinePlayer(memberId).getName());
        }
        player.sendMessage("§7Members (" + clan.getMemberCount() + "): " + members);
        player.sendMessage("§7Bank: §f" + clan.getBank() + " credits §7| Level: §f" + clan.getLevel());
        player.sendMessage("§7Active wars: §f" + clanWar.getActiveWars(clan.getClanId()).size());
    }

    private void sendTop(Player player) {
        List<Clan> top = clanManager.getTopClans();
        if (top.isEmpty()) {
            player.sendMessage("§c[CLAN] §7No clan yet.");
            return;
        }
        player.sendMessage("§a§l[CLAN] §r§7Top clans:");
        // Post-incremented inside the message, so the first clan is #1 and each next one goes up
        // by one, in the order getTopClans returns.
        int rank = 1;
        for (Clan clan : top) {
            player.sendMessage("§e#" + rank++ + " " + clan.getDisplayName() + " §7- §f" + clan.getMemberCount() + " members");
        }
    }

    private void sendHelp(Player player) {
        player.sendMessage("§a§l[CLAN] §r§7Commands:");
        player.sendMessage("§7/clan create <name> <tag> §7| /clan info|top|accept|decline|leave|disband");
        player.sendMessage("§7/clan invite|kick|promote|demote|transfer <player>");
        player.sendMessage("§7/clan deposit|withdraw <amount> §7| /clan balance");
        player.sendMessage("§7/clan chat <message> §7| /clan togglechat §7| /clan war <clan name>");
    }
}
