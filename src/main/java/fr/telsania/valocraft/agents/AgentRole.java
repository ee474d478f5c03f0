package fr.telsania.valocraft.agents;

/**
 * Rôles des agents, dans l'ordre des lignes du sélecteur. Les couleurs suivent les vitres du menu.
 */
public enum AgentRole {
    DUELIST("Duelist", "§c"),
    INITIATOR("Initiator", "§e"),
    CONTROLLER("Controller", "§5"),
    SENTINEL("Sentinel", "§a");

    private final String displayName;
    private final String color;

    AgentRole(String displayName, String color) {
        this.displayName = displayName;
        this.color       = color;
    }

    public String getColor() { return color; }

    /** Le nom du rôle dans sa couleur, par exemple "§cDuelist". */
    public String coloured() { return color + displayName; }
}
