package fr.telsania.valocraft.social.persistence;

import fr.telsania.valocraft.ValoCraft;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base SQLite du système social (social.db dans le dossier du plugin). Une seule connexion,
 * ouverte par connect() et fermée par close().
 */
public class SocialDatabase {

    private final ValoCraft plugin;
    private Connection connection;

    public SocialDatabase(ValoCraft plugin) {
        this.plugin = plugin;
    }

    /**
     * Ouvre la connexion et crée les tables friends, parties et clans si besoin.
     */
    public void connect() {
        try {
            File folder = plugin.getDataFolder();
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The driver is shipped by the server; loading it by name registers it even when the
            // plugin's class loader is not the one DriverManager scans.
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "social.db").getAbsolutePath());

            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS friends (player_id TEXT PRIMARY KEY, friends TEXT, pending_requests TEXT, blocked_players TEXT, favorite_friends TEXT)");
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS parties (party_id TEXT PRIMARY KEY, leader TEXT, members TEXT, created_at INTEGER, chat_enabled INTEGER)");
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS clans (clan_id TEXT PRIMARY KEY, name TEXT, tag TEXT, color TEXT, description TEXT, leader TEXT, officers TEXT, members TEXT, bank INTEGER, level INTEGER, experience INTEGER, created_at INTEGER, chat_enabled INTEGER)");
            }
            plugin.getLogger().info("Social database ready.");
        } catch (ClassNotFoundException | SQLException e) {
            plugin.getLogger().severe("Error while opening the social database: " + e.getMessage());
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public void close() {
        try {
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Error while closing the social database: " + e.getMessage());
        }
    }
}
