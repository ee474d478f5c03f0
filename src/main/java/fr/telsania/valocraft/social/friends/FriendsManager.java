package fr.telsania.valocraft.social.friends;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.social.persistence.FriendsStorage;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Gestionnaire principal du système d'amis
 */
public class FriendsManager {
    private final ValoCraft plugin;
    /**
     * Keyed by player UUID. Entries are created lazily by getOrCreateFriendData and removed on
     * quit. The map is concurrent, but the sets inside each FriendData are not synchronized.
     */
    private final Map<UUID, FriendData> friendDataMap;
    /**
     * The latest request of each sender to each target, keyed by [target, sender], so that only its
     * own expiry task removes it.
     */
    private final Map<List<UUID>, Object> requestTokens;
    private final int maxFriends;
    private final boolean notifyOnConnect;
    private FriendsStorage storage;

    /**
     * Crée un nouveau gestionnaire d'amis
     * @param plugin Instance du plugin
     */
    public FriendsManager(ValoCraft plugin) {
        this.plugin = plugin;
        this.friendDataMap = new ConcurrentHashMap<>();
        this.requestTokens = new ConcurrentHashMap<>();
        // Both settings are read once here, so a config reload has no effect until a new manager
        // is built. The defaults allow 100 friends and notify on connect.
        this.maxFriends = plugin.getConfig().getInt("social.friends.max_friends", 100);
        this.notifyOnConnect = plugin.getConfig().getBoolean("social.friends.notify_on_connect", true);
    }

    /**
     * Crée ou obtient les données d'amis d'un joueur
     * @param playerId UUID du joueur
     * @return FriendData
     */
    private FriendData getOrCreateFriendData(UUID playerId) {
        // computeIfAbsent makes creation atomic per key, so two callers never get different
        // FriendData objects for the same player.
        return friendDataMap.computeIfAbsent(playerId, FriendData::new);
    }

    /**
     * Obtient les données d'amis d'un joueur
     * @param playerId UUID du joueur
     * @return FriendData ou null
     */
    public FriendData getFriendData(UUID playerId) {
        // Unlike getOrCreateFriendData, this creates nothing. It returns null for a player with no
        // entry, and callers must treat that as having no friends or blocks.
        return friendDataMap.get(playerId);
    }

    /**
     * Envoie une demande d'amitié
     * @param sender Joueur qui envoie
     * @param target Joueur cible
     * @return true si succès
     */
    public boolean sendFriendRequest(Player sender, Player target) {
        FriendData senderData = getOrCreateFriendData(sender.getUniqueId());
        FriendData targetData = getOrCreateFriendData(target.getUniqueId());

        // The checks run in this order, and the first one that fails decides the message. A
        // blocked sender is told so only after the other checks pass.
        if (senderData.isFriend(target.getUniqueId())) {
            sender.sendMessage("§c[FRIENDS] §7You are already friends with " + target.getName() + ".");
            return false;
        }

        // Only looks for a request from the sender to the target. A request the target sent to the
        // sender is not consulted.
        if (targetData.hasPendingRequest(sender.getUniqueId())) {
            sender.sendMessage("§c[FRIENDS] §7You have already sent a request to " + target.getName() + ".");
            return false;
        }

        // The limit is checked only against the sender here. Both sides are checked again in
        // acceptFriendRequest.
        if (senderData.getFriendCount() >= maxFriends) {
            sender.sendMessage("§c[FRIENDS] §7You have reached the friend limit (" + maxFriends + ").");
            return false;
        }

        if (targetData.isBlocked(sender.getUniqueId())) {
            sender.sendMessage("§c[FRIENDS] §7This player has blocked you.");
            return false;
        }

        targetData.addPendingRequest(sender.getUniqueId());
        save(targetData);
        Object request = new Object();
        requestTokens.put(List.of(target.getUniqueId(), sender.getUniqueId()), request);

        target.sendMessage("§a§l[FRIENDS] §r§7" + sender.getName() + " §7sent you a friend request.");
        target.sendMessage("§7§o/friend accept " + sender.getName() + " §7to accept.");
        target.sendMessage("§7§o/friend decline " + sender.getName() + " §7to refuse.");
        sender.sendMessage("§a[FRIENDS] §7Request sent to " + target.getName() + ".");

        // The request expires after 20 * 300 = 6000 ticks, which is five minutes at 20 ticks per
        // second. The task takes the target's current entry (a rejoin loads a new one), or this
        // targetData while they are offline, and it runs on the main thread. The removal is saved
        // like any other change. A newer request has its own task, and removePendingRequest returns
        // false if the request was already accepted or declined, so no expiry message follows.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            FriendData data = friendDataMap.getOrDefault(target.getUniqueId(), targetData);
            if (requestTokens.remove(List.of(target.getUniqueId(), sender.getUniqueId()), request)
                    && data.removePendingRequest(sender.getUniqueId())) {
                save(data);
                sender.sendMessage("§e[FRIENDS] §7The friend request for " + target.getName() + " has expired.");
            }
        }, 20L * 300);

        return true;
    }

    /**
     * Accepte une demande d'amitié
     * @param player Joueur qui accepte
     * @param target Demandeur
     * @return true si succès
     */
    public boolean acceptFriendRequest(Player player, Player target) {
        FriendData playerData = getOrCreateFriendData(player.getUniqueId());
        FriendData targetData = getOrCreateFriendData(target.getUniqueId());

        // sendFriendRequest stored the request in the accepting player's data, keyed by the
        // requester.
        if (!playerData.hasPendingRequest(target.getUniqueId())) {
            player.sendMessage("§c[FRIENDS] §7You have no request from " + target.getName() + ".");
            return false;
        }

        // Both limits are checked before anything changes. A refusal therefore leaves the request
        // pending until it expires or is declined.
        if (playerData.getFriendCount() >= maxFriends) {
            player.sendMessage("§c[FRIENDS] §7You have reached the friend limit (" + maxFriends + ").");
            return false;
        }

        if (targetData.getFriendCount() >= maxFriends) {
            player.sendMessage("§c[FRIENDS] §7" + target.getName() + " reached the friend limit.");
            return false;
        }

        playerData.removePendingRequest(target.getUniqueId());

        // Friendship is stored on both sides, and removeFriend and blockPlayer undo both sides the
        // same way.
        playerData.addFriend(target.getUniqueId());
        targetData.addFriend(player.getUniqueId());
        save(playerData);
        save(targetData);

        player.sendMessage("§a[FRIENDS] §7You are now friends with " + target.getName() + " !");
        target.sendMessage("§a[FRIENDS] §7" + player.getName() + " §7accepted your friend request!");

        return true;
    }

    /**
     * Refuse une demande d'amitié
     * @param player Joueur qui refuse
     * @param target Demandeur
     * @return true si succès
     */
    public boolean declineFriendRequest(Player player, Player target) {
        FriendData playerData = getOrCreateFriendData(player.getUniqueId());

        if (!playerData.hasPendingRequest(target.getUniqueId())) {
            player.sendMessage("§c[FRIENDS] §7You have no request from " + target.getName() + ".");
            return false;
        }

        playerData.removePendingRequest(target.getUniqueId());
        save(playerData);

        player.sendMessage("§a[FRIENDS] §7Demande de " + target.getName() + " declined.");
        target.sendMessage("§c[FRIENDS] §7" + player.getName() + " §7declined your friend request.");

        return true;
    }

    /**
     * Retire un ami
     * @param player Joueur
     * @param target Ami à retirer
     * @return true si succès
     */
    public boolean removeFriend(Player player, Player target) {
        FriendData playerData = getOrCreateFriendData(player.getUniqueId());
        FriendData targetData = getOrCreateFriendData(target.getUniqueId());

        if (!playerData.isFriend(target.getUniqueId())) {
            player.sendMessage("§c[FRIENDS] §7You are not friends with " + target.getName() + ".");
            return false;
        }

        playerData.removeFriend(target.getUniqueId());
        targetData.removeFriend(player.getUniqueId());
        save(playerData);
        save(targetData);

        player.sendMessage("§a[FRIENDS] §7You are no longer friends with " + target.getName() + ".");
        target.sendMessage("§c[FRIENDS] §7" + player.getName() + " §7removed you from their friends.");

        return true;
    }

    /**
     * Bloque un joueur
     * @param player Joueur qui bloque
     * @param target Joueur à bloquer
     * @return true si succès
     */
    public boolean blockPlayer(Player player, Player target) {
        FriendData playerData = getOrCreateFriendData(player.getUniqueId());

        if (playerData.isBlocked(target.getUniqueId())) {
            player.sendMessage("§c[FRIENDS] §7You have already blocked " + target.getName() + ".");
            return false;
        }

        // Blocking ends an existing friendship on both sides before the block is recorded. The
        // target is not told.
        if (playerData.isFriend(target.getUniqueId())) {
            FriendData targetData = getOrCreateFriendData(target.getUniqueId());
            playerData.removeFriend(target.getUniqueId());
            targetData.removeFriend(player.getUniqueId());
            save(targetData);
        }

        playerData.blockPlayer(target.getUniqueId());
        save(playerData);

        player.sendMessage("§a[FRIENDS] §7You blocked " + target.getName() + ".");

        return true;
    }

    /**
     * Débloque un joueur
     * @param player Joueur qui débloque
     * @param target Joueur à débloquer
     * @return true si succès
     */
    public boolean unblockPlayer(Player player, Player target) {
        FriendData playerData = getOrCreateFriendData(player.getUniqueId());

        if (!playerData.isBlocked(target.getUniqueId())) {
            player.sendMessage("§c[FRIENDS] §7You haven't blocked " + target.getName() + ".");
            return false;
        }

        playerData.unblockPlayer(target.getUniqueId());
        save(playerData);

        player.sendMessage("§a[FRIENDS] §7You unblocked " + target.getName() + ".");

        return true;
    }

    /**
     * Ajoute un ami aux favoris
     * @param player Joueur
     * @param target Ami
     * @return true si succès
     */
    public boolean addFavorite(Player player, Player target) {
        FriendData playerData = getOrCreateFriendData(player.getUniqueId());

        // Only current friends can be added. This is the only place that ties favourites to
        // friendship.
        if (!playerData.isFriend(target.getUniqueId())) {
            player.sendMessage("§c[FRIENDS] §7You are not friends with " + target.getName() + ".");
            return false;
        }

        if (playerData.isFavorite(target.getUniqueId())) {
            player.sendMessage("§c[FRIENDS] §7" + target.getName() + " is already in your favourites.");
            return false;
        }

        playerData.addFavorite(target.getUniqueId());
        save(playerData);

        player.sendMessage("§a[FRIENDS] §7" + target.getName() + " added to favourites.");

        return true;
    }

    /**
     * Retire un ami des favoris
     * @param player Joueur
     * @param target Ami
     * @return true si succès
     */
    public boolean removeFavorite(Player player, Player target) {
        FriendData playerData = getOrCreateFriendData(player.getUniqueId());

        if (!playerData.isFavorite(target.getUniqueId())) {
            player.sendMessage("§c[FRIENDS] §7" + target.getName() + " is not in your favourites.");
            return false;
        }

        playerData.removeFavorite(target.getUniqueId());
        save(playerData);

        player.sendMessage("§a[FRIENDS] §7" + target.getName() + " removed from favourites.");

        return true;
    }

    /**
     * Liste les amis en ligne
     * @param player Joueur qui demande
     */
    public void listOnlineFriends(Player player) {
        FriendData playerData = getOrCreateFriendData(player.getUniqueId());

        if (playerData.getFriendCount() == 0) {
            player.sendMessage("§c[FRIENDS] §7You have no friends.");
            return;
        }

        player.sendMessage("§a§l[FRIENDS] §r§7Friends online:");
        int onlineCount = 0;

        // Iterates the copy from getFriends. A friend counts as online only when Bukkit.getPlayer
        // finds them and isOnline is true.
        for (UUID friendId : playerData.getFriends()) {
            Player friend = Bukkit.getPlayer(friendId);
            if (friend != null && friend.isOnline()) {
                String prefix = playerData.isFavorite(friendId) ? "§6★ " : "§7• ";
                player.sendMessage(prefix + "§a" + friend.getName());
                onlineCount++;
            }
        }

        if (onlineCount == 0) {
            player.sendMessage("§7No friend online.");
        }
    }

    /**
     * Liste tous les amis
     * @param player Joueur qui demande
     */
    public void listAllFriends(Player player) {
        FriendData playerData = getOrCreateFriendData(player.getUniqueId());

        if (playerData.getFriendCount() == 0) {
            player.sendMessage("§c[FRIENDS] §7You have no friends.");
            return;
        }

        // Shows the count against the limit, for example 12/100 with the default max_friends.
        player.sendMessage("§a§l[FRIENDS] §r§7All your friends (" + playerData.getFriendCount() + "/" + maxFriends + "):");

        for (UUID friendId : playerData.getFriends()) {
            Player friend = Bukkit.getPlayer(friendId);
            String prefix = playerData.isFavorite(friendId) ? "§6★ " : "§7• ";
            String status = (friend != null && friend.isOnline()) ? "§a[Online]" : "§c[Offline]";
            String name = (friend != null && friend.isOnline()) ? friend.getName() : Bukkit.getOfflinePlayer(friendId).getName();

            player.sendMessage(prefix + name + " " + status);
        }
    }

    /**
     * Notifie les amis quand un joueur se connecte
     * @param player Joueur qui se connecte
     */
    public void notifyFriendsOnConnect(Player player) {
        if (!notifyOnConnect) {
            return;
        }

        FriendData playerData = getOrCreateFriendData(player.getUniqueId());

        for (UUID friendId : playerData.getFriends()) {
            Player friend = Bukkit.getPlayer(friendId);
            if (friend != null && friend.isOnline()) {
                // Each online friend's own block list is checked, so a friend who blocked the
                // joining player gets no notice.
                FriendData friendData = getOrCreateFriendData(friendId);
                if (!friendData.isBlocked(player.getUniqueId())) {
                    friend.sendMessage("§a[FRIENDS] §7" + player.getName() + " §7connected!");
                }
            }
        }
    }

    public void setStorage(FriendsStorage storage) {
        this.storage = storage;
    }

    /**
     * Charge les données d'amis d'un joueur depuis la base (à la connexion)
     * @param player Joueur
     */
    public void loadFriendData(Player player) {
        if (storage == null) {
            return;
        }
        // No row means a player with no friends yet: the entry is then created lazily as before.
        FriendData data = storage.loadFriendData(player.getUniqueId());
        if (data != null) {
            friendDataMap.put(player.getUniqueId(), data);
        }
    }

    /**
     * Sauvegarde les données d'amis d'un joueur (à la déconnexion)
     * @param player Joueur
     */
    public void saveFriendData(Player player) {
        FriendData data = friendDataMap.get(player.getUniqueId());
        if (data != null) {
            save(data);
        }
    }

    private void save(FriendData data) {
        if (storage != null) {
            storage.saveFriendData(data);
        }
    }

    /**
     * Nettoie les données d'un joueur
     * @param player Joueur
     */
    public void cleanup(Player player) {
        // Discards this player's friends, favourites and blocks, and the requests others sent
        // them. Entries on the other side that name this player remain.
        friendDataMap.remove(player.getUniqueId());
    }

    /**
     * Nettoie toutes les données
     */
    public void cleanup() {
        friendDataMap.clear();
    }
}
