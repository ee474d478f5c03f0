package fr.telsania.valocraft.social.friends;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Classe contenant les données d'amis d'un joueur
 */
public class FriendData {
    /**
     * Plain per-player sets with no rules across them: a favourite need not be a friend, and a
     * blocked player may still be a friend here. FriendsManager enforces those rules. The sets are
     * unsynchronized HashSets.
     */
    private final UUID playerId;
    private final Set<UUID> friends;
    /**
     * Holds the players who asked this player, not the requests this player sent. A request from A
     * to B lives in B's data.
     */
    private final Set<UUID> pendingRequests;
    private final Set<UUID> blockedPlayers;
    private final Set<UUID> favoriteFriends;

    /**
     * Crée une nouvelle instance de données d'amis
     * @param playerId UUID du joueur
     */
    public FriendData(UUID playerId) {
        this.playerId = playerId;
        this.friends = new HashSet<>();
        this.pendingRequests = new HashSet<>();
        this.blockedPlayers = new HashSet<>();
        this.favoriteFriends = new HashSet<>();
    }

    /**
     * Obtient l'UUID du joueur
     * @return UUID du joueur
     */
    public UUID getPlayerId() {
        return playerId;
    }

    /**
     * Obtient la liste d'amis
     * @return Set d'UUID des amis
     */
    public Set<UUID> getFriends() {
        // Returns a copy, so changes made by the caller are not seen here. Callers can also
        // iterate it while the underlying set changes.
        return new HashSet<>(friends);
    }

    /**
     * Vérifie si un joueur est ami
     * @param friendId UUID de l'ami
     * @return true si ami
     */
    public boolean isFriend(UUID friendId) {
        return friends.contains(friendId);
    }

    /**
     * Ajoute un ami
     * @param friendId UUID de l'ami
     * @return true si succès
     */
    public boolean addFriend(UUID friendId) {
        // Like the other add and remove methods, returns the Set result. It is false for a
        // duplicate add or for removing an absent UUID, and nothing else happens.
        return friends.add(friendId);
    }

    /**
     * Retire un ami
     * @param friendId UUID de l'ami
     * @return true si succès
     */
    public boolean removeFriend(UUID friendId) {
        return friends.remove(friendId);
    }

    /**
     * Obtient le nombre d'amis
     * @return Nombre d'amis
     */
    public int getFriendCount() {
        return friends.size();
    }

    /**
     * Obtient les demandes en attente
     * @return Set d'UUID des demandeurs
     */
    public Set<UUID> getPendingRequests() {
        return new HashSet<>(pendingRequests);
    }

    /**
     * Vérifie si une demande est en attente
     * @param requesterId UUID du demandeur
     * @return true si demande en attente
     */
    public boolean hasPendingRequest(UUID requesterId) {
        return pendingRequests.contains(requesterId);
    }

    /**
     * Ajoute une demande en attente
     * @param requesterId UUID du demandeur
     * @return true si succès
     */
    public boolean addPendingRequest(UUID requesterId) {
        return pendingRequests.add(requesterId);
    }

    /**
     * Retire une demande en attente
     * @param requesterId UUID du demandeur
     * @return true si succès
     */
    public boolean removePendingRequest(UUID requesterId) {
        return pendingRequests.remove(requesterId);
    }

    /**
     * Obtient la liste des joueurs bloqués
     * @return Set d'UUID des joueurs bloqués
     */
    public Set<UUID> getBlockedPlayers() {
        return new HashSet<>(blockedPlayers);
    }

    /**
     * Vérifie si un joueur est bloqué
     * @param playerId UUID du joueur
     * @return true si bloqué
     */
    public boolean isBlocked(UUID playerId) {
        return blockedPlayers.contains(playerId);
    }

    /**
     * Bloque un joueur
     * @param playerId UUID du joueur
     * @return true si succès
     */
    public boolean blockPlayer(UUID playerId) {
        return blockedPlayers.add(playerId);
    }

    /**
     * Débloque un joueur
     * @param playerId UUID du joueur
     * @return true si succès
     */
    public boolean unblockPlayer(UUID playerId) {
        return blockedPlayers.remove(playerId);
    }

    /**
     * Obtient la liste des amis favoris
     * @return Set d'UUID des amis favoris
     */
    public Set<UUID> getFavoriteFriends() {
        return new HashSet<>(favoriteFriends);
    }

    /**
     * Vérifie si un ami est en favoris
     * @param friendId UUID de l'ami
     * @return true si favori
     */
    public boolean isFavorite(UUID friendId) {
        return favoriteFriends.contains(friendId);
    }

    /**
     * Ajoute aux favoris
     * @param friendId UUID de l'ami
     * @return true si succès
     */
    public boolean addFavorite(UUID friendId) {
        return favoriteFriends.add(friendId);
    }

    /**
     * Retire des favoris
     * @param friendId UUID de l'ami
     * @return true si succès
     */
    public boolean removeFavorite(UUID friendId) {
        return favoriteFriends.remove(friendId);
    }
}
