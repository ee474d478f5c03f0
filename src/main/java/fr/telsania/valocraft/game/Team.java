/*
 * Defines the two playing sides and spectators, each with a chat colour code and a display name,
 * plus the side each one plays against.
 */
package fr.telsania.valocraft.game;

public enum Team {
    ATTACKER("§c", "Attackers"),
    DEFENDER("§9", "Defenders"),
    SPECTATOR("§7", "Spectateurs");

    private final String color;
    private final String displayName;

    Team(String color, String displayName) {
        this.color       = color;
        this.displayName = displayName;
    }

    public String getColor()       { return color; }
    public String getDisplayName() { return displayName; }
    /**
     * ATTACKER and DEFENDER map to each other, and SPECTATOR maps to itself.
     */
    public Team   opposite()       {
        return switch (this) {
            case ATTACKER -> DEFENDER;
            case DEFENDER -> ATTACKER;
            default       -> SPECTATOR;
        };
    }
}
