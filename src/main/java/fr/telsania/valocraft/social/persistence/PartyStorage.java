/*
 * Keeps one parties row per party, with the member list stored as comma-joined UUID text that
 * keeps list order. loadParty rebuilds a Party from the leader, the configured
 * social.party.max_size and the saved flags, then re-adds the members. loadAllParties runs
 * loadParty for every stored id. SQL errors are logged and swallowed, so failures show up as nulls
 * or missing entries.
 */
package fr.telsania.valocraft.social.persistence;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.social.party.Party;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PartyStorage {

    private final ValoCraft plugin;
    private final SocialDatabase database;

    public PartyStorage(ValoCraft plugin, SocialDatabase database) {
        this.plugin = plugin;
        this.database = database;
    }

    public void saveParty(Party party) {
        // INSERT OR REPLACE rewrites the full row on every save and creates it the first time.
        String query = "INSERT OR REPLACE INTO parties (party_id, leader, members, created_at, chat_enabled) VALUES (?, ?, ?, ?, ?)";
        try (PreparedStatement statement = database.getConnection().prepareStatement(query)) {

            statement.setString(1, party.getPartyId().toString());
            statement.setString(2, party.getLeader().toString());
            // Members are a List, so their order is written and read back unchanged: [u2, u1]
            // gives "u2,u1" and then [u2, u1] again. Unlike the set-based storages, duplicates
            // also survive serialization.
            statement.setString(3, serializeUUIDList(party.getMembers()));
            statement.setLong(4, party.getCreatedAt());
            statement.setBoolean(5, party.isChatEnabled());

            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Error while saving the party: " + e.getMessage());
        }
    }

    public Party loadParty(UUID partyId) {
        String query = "SELECT * FROM parties WHERE party_id = ?";
        // Closing the statement closes its result set too.
        try (PreparedStatement statement = database.getConnection().prepareStatement(query)) {
            statement.setString(1, partyId.toString());

            ResultSet resultSet = statement.executeQuery();

            if (resultSet.next()) {
                UUID leader = UUID.fromString(resultSet.getString("leader"));
                List<UUID> members = deserializeUUIDList(resultSet.getString("members"));
                long createdAt = resultSet.getLong("created_at");
                boolean chatEnabled = resultSet.getBoolean("chat_enabled");

                // The third argument comes from social.party.max_size in the current config, or 5
                // when the key is absent, and not from the row. A changed setting therefore
                // applies to every party loaded afterwards.
                Party party = new Party(partyId, leader, plugin.getConfig().getInt("social.party.max_size", 5));
                party.setCreatedAt(createdAt);
                party.setChatEnabled(chatEnabled);

                for (UUID member : members) {
                    // Entries equal to the leader are skipped, so the leader given to the
                    // constructor is not added again through addMember.
                    if (!member.equals(leader)) {
                        party.addMember(member);
                    }
                }

                return party;
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Error while loading the party: " + e.getMessage());
        }

        return null;
    }

    /**
     * Charge toutes les parties enregistrées (au démarrage). Ids are read first, then each row goes
     * through loadParty.
     */
    public List<Party> loadAllParties() {
        List<UUID> partyIds = new ArrayList<>();
        // The id query's statement and result set close before any loadParty call, so its
        // statements never overlap this one.
        try (PreparedStatement statement = database.getConnection().prepareStatement("SELECT party_id FROM parties");
             ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                partyIds.add(UUID.fromString(resultSet.getString("party_id")));
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Error while loading the parties: " + e.getMessage());
        }

        List<Party> parties = new ArrayList<>();
        for (UUID partyId : partyIds) {
            Party party = loadParty(partyId);
            // Ids that fail to load are dropped. An empty table, or an id query that fails before
            // reading any row, gives an empty list.
            if (party != null) {
                parties.add(party);
            }
        }
        return parties;
    }

    public void deleteParty(UUID partyId) {
        String query = "DELETE FROM parties WHERE party_id = ?";
        try (PreparedStatement statement = database.getConnection().prepareStatement(query)) {
            statement.setString(1, partyId.toString());
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Error while deleting the party: " + e.getMessage());
        }
    }

    /**
     * The index loop writes a comma before every entry except the first: [u1, u2, u3] gives
     * "u1,u2,u3", and [] gives "".
     */
    private String serializeUUIDList(List<UUID> uuids) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < uuids.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(uuids.get(i).toString());
        }
        return sb.toString();
    }

    /**
     * Reverse of serializeUUIDList: null or "" gives an empty list. Each comma piece is trimmed
     * and parsed, and pieces that fail are skipped while the rest keep their order.
     */
    private List<UUID> deserializeUUIDList(String string) {
        List<UUID> uuids = new ArrayList<>();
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
