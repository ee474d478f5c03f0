package fr.telsania.valocraft.social.friends;

import fr.telsania.valocraft.ValoCraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Système de messages privés entre amis
 */
public class PrivateMessage {
    private final ValoCraft plugin;
    private final FriendsManager friendsManager;

    /**
     * Crée un nouveau système de messages privés
     * @param plugin Instance du plugin
     * @param friendsManager Gestionnaire d'amis
     */
    public PrivateMessage(ValoCraft plugin, FriendsManager friendsManager) {
        this.plugin = plugin;
        this.friendsManager = friendsManager;
    }

    /**
     * Envoie un message privé à un ami
     * @param sender Expéditeur
     * @param target Destinataire
     * @param message Message
     * @return true si succès
     */
    public boolean sendPrivateMessage(Player sender, Player target, String message) {
        // Read from the config on every call, unlike the friends settings, which FriendsManager
        // reads once.
        if (!plugin.getConfig().getBoolean("social.friends.private_messages", true)) {
            sender.sendMessage("§c[FRIENDS] §7Private messages are disabled.");
            return false;
        }

        FriendData senderData = friendsManager.getFriendData(sender.getUniqueId());
        // A sender with no entry in the manager counts as not friends. This lookup never creates
        // an entry.
        if (senderData == null || !senderData.isFriend(target.getUniqueId())) {
            sender.sendMessage("§c[FRIENDS] §7You are not friends with " + target.getName() + ".");
            return false;
        }

        FriendData targetData = friendsManager.getFriendData(target.getUniqueId());
        // A target with no entry counts as not blocking anyone.
        if (targetData != null && targetData.isBlocked(sender.getUniqueId())) {
            sender.sendMessage("§c[FRIENDS] §7This player has blocked you.");
            return false;
        }

        sender.sendMessage("§d[MSG → " + target.getName() + "] §f" + message);
        target.sendMessage("§d[MSG ← " + sender.getName() + "] §f" + message);
        recordMessage(target, sender);

        return true;
    }

    /**
     * Maps a receiver to the last player who messaged them. Only recordMessage writes to it, once
     * for each message sendPrivateMessage delivers.
     */
    private final Map<UUID, UUID> lastMessageFrom = new HashMap<>();

    /**
     * Répond au dernier message
     * @param sender Expéditeur de la réponse
     * @param message Message de réponse
     * @return true si succès
     */
    public boolean replyToLastMessage(Player sender, String message) {
        UUID lastFrom = lastMessageFrom.get(sender.getUniqueId());
        if (lastFrom == null) {
            sender.sendMessage("§c[FRIENDS] §7You have no message to reply to.");
            return false;
        }

        Player target = Bukkit.getPlayer(lastFrom);
        if (target == null || !target.isOnline()) {
            sender.sendMessage("§c[FRIENDS] §7The player is no longer online.");
            return false;
        }

        // Goes through sendPrivateMessage, so the config, friendship and block checks are applied
        // again at reply time.
        return sendPrivateMessage(sender, target, message);
    }

    /**
     * Enregistre le dernier message reçu
     * @param receiver Destinataire
     * @param sender Expéditeur du message
     */
    public void recordMessage(Player receiver, Player sender) {
        lastMessageFrom.put(receiver.getUniqueId(), sender.getUniqueId());
    }

    /**
     * Nettoie les données d'un joueur
     * @param player Joueur
     */
    public void cleanup(Player player) {
        // Only this player's own reply target is removed. Entries where they are the last sender
        // remain, and a reply to them fails while they are offline.
        lastMessageFrom.remove(player.getUniqueId());
    }

    /**
     * Nettoie toutes les données
     */
    public void cleanup() {
        lastMessageFrom.clear();
    }
}
