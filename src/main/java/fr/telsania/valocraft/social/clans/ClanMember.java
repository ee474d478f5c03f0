/*
 * Holds one clan member's id, role, join time and running contribution, with role checks that set
 * leaders and officers apart from plain members.
 */
package fr.telsania.valocraft.social.clans;

import java.util.UUID;

/**
 * Représente un membre d'un clan
 */
public class ClanMember {
    
    private final UUID playerId;
    private Role role;
    private final long joinedAt;
    private int contribution;
    
    /**
     * Rôles dans le clan
     */
    public enum Role {
        LEADER,    // Chef du clan
        OFFICER,   // Officier
        MEMBER     // Membre
    }
    
    public ClanMember(UUID playerId, Role role) {
        this.playerId = playerId;
        this.role = role;
        // Join time is the construction moment in epoch milliseconds, so each new ClanMember gets
        // the time it was built.
        this.joinedAt = System.currentTimeMillis();
        this.contribution = 0;
    }
    
    public UUID getPlayerId() {
        return playerId;
    }
    
    public Role getRole() {
        return role;
    }
    
    public void setRole(Role role) {
        this.role = role;
    }
    
    public long getJoinedAt() {
        return joinedAt;
    }
    
    public int getContribution() {
        return contribution;
    }
    
    public void addContribution(int amount) {
        // Adds the amount as given, so a negative amount lowers the total; past Integer.MAX_VALUE
        // the int wraps.
        this.contribution += amount;
    }
    
    public boolean isLeader() {
        return role == Role.LEADER;
    }
    
    public boolean isOfficer() {
        return role == Role.OFFICER;
    }
    
    public boolean hasPermission() {
        // True for LEADER and OFFICER, false for MEMBER.
        return role == Role.LEADER || role == Role.OFFICER;
    }
}
