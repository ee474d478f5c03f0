package fr.telsania.valocraft.stats;

import java.util.UUID;

/**
 * Kill, death, assist and damage totals of one player, as StatsManager keeps them.
 */
public class PlayerStats {

    private final UUID playerId;
    private final String playerName;

    private int kills;
    private int deaths;
    private int assists;
    private int damage;

    public PlayerStats(UUID playerId, String playerName) {
        this.playerId   = playerId;
        this.playerName = playerName;
    }

    public void addKill()             { kills++; }
    public void addDeath()            { deaths++; }
    public void addAssist()           { assists++; }
    public void addDamage(int amount) { damage += amount; }

    public int getKills()   { return kills; }
    public int getDeaths()  { return deaths; }
    public int getAssists() { return assists; }

    // Kills per death; with no deaths the kill count itself (same rule as StatsManager.getKDA)
    public double getKDA() {
        return deaths == 0 ? kills : (double) kills / deaths;
    }

    public String getPlayerName() { return playerName; }
    public UUID getPlayerId()     { return playerId; }
}
