/*
 * Stores one friends row per player, keyed by player_id, holding four UUID sets as comma-joined
 * text: friends, pending requests, blocked players and favourites. saveFriendData overwrites the
 * whole row, and deleteFriendData removes it. loadFriendData rebuilds a FriendData by feeding each
 * parsed UUID back through that class's own add, block and favourite methods. SQL errors are
 * logged and swallowed rather than thrown.
 */
package fr.telsania.valocraft.social.persistence;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.social.friends.FriendData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FriendsStorage {

    private final ValoCraft plugin;
    private final SocialDatabase database;

    public FriendsStorage(ValoCraft plugin, SocialDatabase database) {
        this.plugin = plugin;
        this.database = database;
    }

    public void saveFriendData(FriendData friendData) {
        // INSERT OR REPLACE replaces a clashing row whole, so all four lists are rewritten on
        // every save.
        String query = "INSERT OR REPLACE INTO friends (player_id, friends, pending_requests, blocked_players, favorite_friends) VALUES (?, ?, ?, ?, ?)";
        try (PreparedStatement statement = database.getConnection().prepareStatement(query)) {

            // player_id is the key that loadFriendData and deleteFriendData match on.
            statement.setString(1, friendData.getPlayerId().toString());
            statement.setString(2, serializeUUIDSet(friendData.getFriends()));
            statement.setString(3, serializeUUIDSet(friendData.getPendingRequests()));
            statement.setString(4, serializeUUIDSet(friendData.getBlockedPlayers()));
            statement.setString(5, serializeUUIDSet(friendData.getFavoriteFriends()));

            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Error while saving friends: " + e.getMessage());
        }
    }

    public FriendData loadFriendData(UUID playerId) {
        String query = "SELECT * FROM friends WHERE player_id = ?";
        // Closing the statement closes its result set too.
        try (PreparedStatement statement = database.getConnection().prepareStatement(query)) {
            statement.setString(1, playerId.toString());

            ResultSet resultSet = statement.executeQuery();

            if (resultSet.next()) {
                // Starts from an empty FriendData for the requested id; the player_id column
                // itself is not read back.
                FriendData friendData = new FriendData(playerId);

                // Deserialize friends
                Set<UUID> friends = deserializeUUIDSet(resultSet.getString("friends"));
                for (UUID friendId : friends) {
                    friendData.addFriend(friendId);
                }

                // Deserialize pending requests
                Set<UUID> pendingRequests = deserializeUUIDSet(resultSet.getString("pending_requests"));
                for (UUID requestId : pendingRequests) {
                    friendData.addPendingRequest(requestId);
                }

                // Deserialize blocked players
                Set<UUID> blockedPlayers = deserializeUUIDSet(resultSet.getString("blocked_players"));
                for (UUID blockedId : blockedPlayers) {
                    friendData.blockPlayer(blockedId);
                }

                // Deserialize favorite friends
                Set<UUID> favoriteFriends = deserializeUUIDSet(resultSet.getString("favorite_friends"));
                for (UUID favId : favoriteFriends) {
                    friendData.addFavorite(favId);
                }

                return friendData;
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Error while loading friends: " + e.getMessage());
        }

        // Null means either that no row exists for this player or that a logged SQL error
        // occurred.
        return null;
    }

    public void deleteFriendData(UUID playerId) {
        // Removes the player's row; an id with no row affects zero rows and raises no error.
        String query = "DELETE FROM friends WHERE player_id = ?";
        try (PreparedStatement statement = database.getConnection().prepareStatement(query)) {
            statement.setString(1, playerId.toString());
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Error while deleting friends: " + e.getMessage());
        }
    }

    /**
     * Uses the same format as ClanStorage: comma-joined UUIDs with no spaces, and "" for an empty
     * set, so {u1, u2} becomes "u1,u2".
     */
    private String serializeUUIDSet(Set<UUID> uuids) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (UUID uuid : uuids) {
            if (!first) {
                sb.append(",");
            }
            sb.append(uuid.toString());
            first = false;
        }
        return sb.toString();
    }

    /**
     * Splits on commas and trims each piece, and null or empty text gives an empty set. Pieces
     * that fail to parse are skipped silently, so "u1,,u2" yields {u1, u2}, because the empty
     * middle piece throws and is ignored.
     */
    private Set<UUID> deserializeUUIDSet(String string) {
        Set<UUID> uuids = new HashSet<>();
        if (string != null && !string.isEmpty()) {
            String[] parts = string.split(",");
            for (String part : parts) {
                try {
                    uuids.add(UUID.fromString(part.trim()));
                } catch (IllegalArgumentException e) {
                }
            }
        }
        return uuids;
    }
}
