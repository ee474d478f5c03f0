/*
 * Keeps each clan as one row of the clans table on the SocialDatabase connection, with the officer
 * and member sets flattened to comma-joined UUID text by serializeUUIDSet and rebuilt by
 * deserializeUUIDSet. saveClan writes a whole row, and loadClan rebuilds a Clan from one row.
 * loadAllClans reuses loadClan for every stored id. Each SQLException is logged through the plugin
 * logger and swallowed, so a caller sees a missing save, a null clan or a shorter list instead of
 * an exception.
 */
package fr.telsania.valocraft.social.persistence;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.social.clans.Clan;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ClanStorage {

    private final ValoCraft plugin;
    private final SocialDatabase database;

    public ClanStorage(ValoCraft plugin, SocialDatabase database) {
        this.plugin = plugin;
        this.database = database;
    }

    public void saveClan(Clan clan) {
        // INSERT OR REPLACE makes this both create and update: a row that clashes on a unique key
        // is deleted and rewritten with all thirteen columns, so every field is written on each
        // save even if only one changed.
        String query = "INSERT OR REPLACE INTO clans (clan_id, name, tag, color, description, leader, officers, members, bank, level, experience, created_at, chat_enabled) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (PreparedStatement statement = database.getConnection().prepareStatement(query)) {

            statement.setString(1, clan.getClanId().toString());
            statement.setString(2, clan.getName());
            statement.setString(3, clan.getTag());
            statement.setString(4, clan.getColor());
            statement.setString(5, clan.getDescription());
            statement.setString(6, clan.getLeader().toString());
            // Officers and members are stored as text such as "u1,u2", and an empty set is stored
            // as an empty string.
            statement.setString(7, serializeUUIDSet(clan.getOfficers()));
            statement.setString(8, serializeUUIDSet(clan.getMembers()));
            statement.setInt(9, clan.getBank());
            statement.setInt(10, clan.getLevel());
            statement.setInt(11, clan.getExperience());
            statement.setLong(12, clan.getCreatedAt());
            statement.setBoolean(13, clan.isChatEnabled());

            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Error while saving the clan: " + e.getMessage());
        }
    }

    public Clan loadClan(UUID clanId) {
        String query = "SELECT * FROM clans WHERE clan_id = ?";
        // Closing the statement closes its result set too.
        try (PreparedStatement statement = database.getConnection().prepareStatement(query)) {
            statement.setString(1, clanId.toString());

            ResultSet resultSet = statement.executeQuery();

            if (resultSet.next()) {
                String name = resultSet.getString("name");
                String tag = resultSet.getString("tag");
                String color = resultSet.getString("color");
                String description = resultSet.getString("description");
                // The leader column must parse as a UUID: UUID.fromString throws
                // IllegalArgumentException otherwise, and only SQLException is caught here.
                UUID leader = UUID.fromString(resultSet.getString("leader"));
                long createdAt = resultSet.getLong("created_at");
                int bank = resultSet.getInt("bank");
                int level = resultSet.getInt("level");
                int experience = resultSet.getInt("experience");
                boolean chatEnabled = resultSet.getBoolean("chat_enabled");

                Clan clan = new Clan(clanId, name, tag, leader);
                clan.setColor(color);
                clan.setDescription(description);
                clan.setBank(bank);
                clan.setLevel(level);
                clan.setExperience(experience);
                clan.setCreatedAt(createdAt);
                clan.setChatEnabled(chatEnabled);

                // Deserialize officers
                Set<UUID> officers = deserializeUUIDSet(resultSet.getString("officers"));
                for (UUID officerId : officers) {
                    clan.addOfficer(officerId);
                }

                // Deserialize members
                Set<UUID> members = deserializeUUIDSet(resultSet.getString("members"));
                for (UUID memberId : members) {
                    // Entries equal to the leader are skipped, so the leader passed to the
                    // constructor is not added a second time through addMember.
                    if (!memberId.equals(leader)) {
                        clan.addMember(memberId);
                    }
                }

                return clan;
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Error while loading the clan: " + e.getMessage());
        }

        // Reached both when no row matches and after a logged SQLException, so a null result does
        // not tell the two apart.
        return null;
    }

    /**
     * Charge tous les clans enregistrés (au démarrage). Ids are read first, then each row goes
     * through loadClan.
     */
    public List<Clan> loadAllClans() {
        List<UUID> clanIds = new ArrayList<>();
        // This statement and its result set are closed before the first loadClan call, so only one
        // statement is open on the connection at a time.
        try (PreparedStatement statement = database.getConnection().prepareStatement("SELECT clan_id FROM clans");
             ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                clanIds.add(UUID.fromString(resultSet.getString("clan_id")));
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Error while loading the clans: " + e.getMessage());
        }

        List<Clan> clans = new ArrayList<>();
        for (UUID clanId : clanIds) {
            Clan clan = loadClan(clanId);
            // Ids whose load returns null are left out, so the result can be shorter than the id
            // list. An empty table gives an empty list.
            if (clan != null) {
                clans.add(clan);
            }
        }
        return clans;
    }

    public void deleteClan(UUID clanId) {
        String query = "DELETE FROM clans WHERE clan_id = ?";
        try (PreparedStatement statement = database.getConnection().prepareStatement(query)) {
            statement.setString(1, clanId.toString());
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Error while deleting the clan: " + e.getMessage());
        }
    }

    /**
     * Joins the UUIDs with commas and no spaces, in the set's iteration order: {u1, u2} gives
     * "u1,u2" and an empty set gives "". The first flag keeps a comma from being written before
     * the first entry.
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
     * Inverse of serializeUUIDSet: it splits on commas, trims each piece and parses it, and null
     * or "" yields an empty set. Pieces that fail to parse are dropped without logging, so "u1,
     * junk ,u2" gives {u1, u2}. Duplicates collapse because the result is a HashSet.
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
