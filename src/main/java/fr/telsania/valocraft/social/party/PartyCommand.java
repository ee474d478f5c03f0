/*
 * Handles /party for players by sending the lowercased first argument to PartyManager, or to
 * PartyChat for chat and togglechat. Subcommands that name a player look them up among online
 * players and stop with a not-found and usage message when the name is not found. Every path
 * returns true, and a missing or unknown subcommand prints the help.
 */
package fr.telsania.valocraft.social.party;

import fr.telsania.valocraft.ValoCraft;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /party : création, invitations, gestion et chat de la party.
 */
public class PartyCommand implements CommandExecutor {

    private final ValoCraft    plugin;
    private final PartyManager partyManager;
    private final PartyChat    partyChat;

    public PartyCommand(ValoCraft plugin, PartyManager partyManager, PartyChat partyChat) {
        this.plugin       = plugin;
        this.partyManager = partyManager;
        this.partyChat    = partyChat;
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

        // Lowercasing makes subcommands case-insensitive; player names and message words keep
        // their case.
        String sub = args[0].toLowerCase();
        switch (sub) {
            // These subcommands take no argument and ignore any extra words typed after them.
            case "create"     -> partyManager.createParty(player);
            case "accept"     -> partyManager.acceptInvite(player);
            case "decline"    -> partyManager.declineInvite(player);
            case "leave"      -> partyManager.leaveParty(player);
            case "disband"    -> partyManager.disbandParty(player);
            case "tp"         -> partyManager.teleportToLeader(player);
            case "togglechat" -> partyChat.togglePartyChat(player);
            case "chat" -> {
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /party chat <message>");
                    return true;
                }
                // All words after chat are rejoined with single spaces, e.g. /party chat go mid
                // sends go mid.
                partyChat.sendPartyMessage(player, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
            }
            case "invite", "kick", "transfer" -> {
                String usage = "§cUsage: /party " + sub + " <player>";
                if (args.length < 2) {
                    player.sendMessage(usage);
                    return true;
                }
                // Only online players are found; extra arguments after the name are ignored.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    player.sendMessage("§c[PARTY] §7Player not found: " + args[1]);
                    player.sendMessage(usage);
                    return true;
                }
                // sub is invite, kick or transfer at this point, so default means transfer.
                switch (sub) {
                    case "invite" -> partyManager.invitePlayer(player, target);
                    case "kick"   -> partyManager.kickPlayer(player, target);
                    default       -> partyManager.transferLeadership(player, target);
                }
            }
            default -> sendHelp(player);
        }
        return true;
    }

    private void sendHelp(Player player) {
        player.sendMessage("§a§l[PARTY] §r§7Commands:");
        player.sendMessage("§7/party create|accept|decline|leave|disband|tp");
        player.sendMessage("§7/party invite|kick|transfer <player>");
        player.sendMessage("§7/party chat <message> §7| /party togglechat");
    }
}
