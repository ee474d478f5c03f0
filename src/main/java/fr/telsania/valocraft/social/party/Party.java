/*
 * Keeps one party's leader and its members in join order, with a size cap fixed at construction.
 * The leader is put in the list when the party is made. setLeader only changes the leader field
 * and leaves the list as it is, so it does not check that the new leader is a member.
 */
package fr.telsania.valocraft.social.party;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Un groupe de joueurs : le leader et ses membres, dans l'ordre d'arrivée.
 */
public class Party {

    private final UUID partyId;
    private UUID leader;
    /**
     * Ordered by join time, the leader included.
     */
    private final List<UUID> members;
    private final int maxSize;
    private long createdAt;
    private boolean chatEnabled;

    public Party(UUID partyId, UUID leader, int maxSize) {
        this.partyId = partyId;
        this.leader = leader;
        this.maxSize = maxSize;
        this.members = new ArrayList<>();
        this.members.add(leader);
        this.createdAt = System.currentTimeMillis();
        this.chatEnabled = true;
    }

    public UUID getPartyId() {
        return partyId;
    }

    public UUID getLeader() {
        return leader;
    }

    public void setLeader(UUID leader) {
        this.leader = leader;
    }

    public boolean isLeader(UUID playerId) {
        return leader.equals(playerId);
    }

    /**
     * Copie ordonnée des membres.
     */
    public List<UUID> getMembers() {
        return new ArrayList<>(members);
    }

    public boolean isMember(UUID playerId) {
        return members.contains(playerId);
    }

    /**
     * @return false si la party est pleine ou si le joueur y est déjà
     */
    public boolean addMember(UUID playerId) {
        if (isFull() || members.contains(playerId)) {
            return false;
        }
        // The contains check keeps each id at most once in the list, which lets removeMember drop
        // a player with a single remove.
        return members.add(playerId);
    }

    public boolean removeMember(UUID playerId) {
        // Returns false when the id is absent; removing the leader leaves the leader field
        // unchanged.
        return members.remove(playerId);
    }

    public int getSize() {
        return members.size();
    }

    public boolean isFull() {
        // Full once the size reaches the cap: with maxSize 4, addMember refuses anyone after the
        // fourth member, and a cap of 1 or less is full from the start.
        return members.size() >= maxSize;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }
}
