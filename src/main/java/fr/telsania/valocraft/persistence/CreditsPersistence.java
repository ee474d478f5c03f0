/*
 * Keeps each player's credits in credits.yml inside the plugin data folder, keyed by UUID string,
 * loading the file once at construction and holding it in memory. Every save variant ends in
 * persist, which writes the whole configuration back to disk, and a failed write keeps the values
 * in memory only.
 */
package fr.telsania.valocraft.persistence;

import fr.telsania.valocraft.ValoCraft;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Stores player credits between sessions in a YAML file.
 * Prevents credit loss on server restart.
 */
public class CreditsPersistence {

    private final File dataFile;
    private final YamlConfiguration cfg;

    public CreditsPersistence(ValoCraft plugin) {
        dataFile = new File(plugin.getDataFolder(), "credits.yml");
        // When the file is absent, loading starts from an empty configuration, so every lookup
        // misses until something is saved.
        cfg = dataFile.exists()
                ? YamlConfiguration.loadConfiguration(dataFile)
                : new YamlConfiguration();
    }

    public int load(UUID uuid) {
        String key = uuid.toString();
        // A missing key gives -1, so callers can tell "never stored" apart from a stored 0.
        return cfg.contains(key) ? cfg.getInt(key) : -1;
    }

    public int load(UUID uuid, int defaultValue) {
        int v = load(uuid);
        // Any negative result counts as missing, so a stored -5 returns defaultValue just like an
        // absent key.
        return v >= 0 ? v : defaultValue;
    }

    public void save(UUID uuid, int amount) {
        cfg.set(uuid.toString(), amount);
        persist();
    }

    public void saveAll(Map<UUID, Integer> credits) {
        credits.forEach((uuid, amount) -> cfg.set(uuid.toString(), amount));
        persist();
    }

    /**
     * Writes the current in-memory values without changing any of them.
     */
    public void saveAll() {
        persist();
    }

    private void persist() {
        try {
            cfg.save(dataFile);
        } catch (Exception e) {
            // Silent -- the server must not crash over an I/O error
        }
    }
}
