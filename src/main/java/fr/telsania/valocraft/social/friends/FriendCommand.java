/*
 * Handles /friend for players: the lowercased first argument selects a FriendsManager action or a
 * PrivateMessage send or reply. Subcommands that name a player resolve them through target, which
 * reports a missing or unknown name and returns null so the caller just stops. Message text is
 * rebuilt from the remaining words by join. Every path returns true, and an empty or unknown
 * subcommand shows the help.
 */
package fr.telsania.valocraft.social.friends;

import fr.telsania.valocraft.ValoCraft;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /friend : demandes d'amis, blocages, favoris, listes et messages privés.
 */
public class FriendCommand implements CommandExecutor {

    private final ValoCraft      plugin;
    private final FriendsManager friendsManager;
    private final PrivateMessage privateMessage;

    public FriendCommand(ValoCraft plugin, FriendsManager friendsManager, PrivateMessage privateMessage) {
        this.plugin         = plugin;
        this.friendsManager = friendsManager;
        this.privateMessage = privateMessage;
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

        // Lowercasing makes subcommands case-insensitive; player names and messages keep their
        // case.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "list" -> friendsManager.listOnlineFriends(player);
            case "all"  -> friendsManager.listAllFriends(player);
            case "reply" -> {
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /friend reply <message>");
                    return true;
                }
                // The whole text after reply is sent, e.g. /friend reply see you gives see you.
                privateMessage.replyToLastMessage(player, join(args, 1));
            }
            case "msg" -> {
                // The target is resolved before the message length is checked. So /friend msg Bob
                // with Bob online prints the usage, while an unknown name prints not found first.
                Player target = target(player, args, "/friend msg <player> <message>");
                if (target == null) return true;
                if (args.length < 3) {
                    player.sendMessage("§cUsage: /friend msg <player> <message>");
                    return true;
                }
                // Words from index 2 on form the message: /friend msg Bob hi there sends hi there.
                privateMessage.sendPrivateMessage(player, target, join(args, 2));
            }
            case "add", "accept", "decline", "remove", "block", "unblock", "favorite", "unfavorite" -> {
                Player target = target(player, args, "/friend " + sub + " <player>");
                if (target == null) return true;
                // The outer case limits sub to eight names, so default is reached only for
                // unfavorite.
                switch (sub) {
                    case "add"      -> friendsManager.sendFriendRequest(player, target);
                    case "accept"   -> friendsManager.acceptFriendRequest(player, target);
                    case "decline"  -> friendsManager.declineFriendRequest(player, target);
                    case "remove"   -> friendsManager.removeFriend(player, target);
                    case "block"    -> friendsManager.blockPlayer(player, target);
                    case "unblock"  -> friendsManager.unblockPlayer(player, target);
                    case "favorite" -> friendsManager.addFavorite(player, target);
                    default         -> friendsManager.removeFavorite(player, target);
                }
            }
            default -> sendHelp(player);
        }
        return true;
    }

    /**
     * The online player named by args[1], or null after a usage line when it is missing or unknown.
     */
    private Player target(Player player, String[] args, String usage) {
        if (args.length < 2) {
            player.sendMessage("§cUsage: " + usage);
            return null;
        }
        Player target = Bukkit.getPlayer(args[1]);
        // Both lines are sent here, and the null from getPlayer is returned as the failure signal.
        if (target == null) {
            player.sendMessage("§c[FRIENDS] §7Player not found: " + args[1]);
            player.sendMessage("§cUsage: " + usage);
        }
        return target;
    }

    private String join(String[] args, int from) {
        // Callers check args.length beforehand, since copyOfRange throws when from exceeds the
        // array length.
        return String.join(" ", Arrays.copyOfRange(args, from, args.length));
    }

    private void sendHelp(Player player) {
        player.sendMessage("§a§l[FRIENDS] §r§7Commands:");
        player.sendMessage("§7/friend add|accept|decline|remove <player>");
        player.sendMessage("§7/friend block|unblock|favorite|unfavorite <player>");
        player.sendMessage("§7/friend list §8(online) §7| /friend all");
        player.sendMessage("§7/friend msg <player> <message> §7| /friend reply <message>");
    }
}
