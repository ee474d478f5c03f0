/*
 * Holds one clan's identity, roster and counters in memory. Each member is a ClanMember in an
 * insertion-ordered map keyed by player id, and the leader field names which entry carries the
 * LEADER role. setLeader, addOfficer and removeOfficer change roles through those entries, while
 * addMember and removeMember only add or drop entries. Bank, level, experience, colour,
 * description and chat flag are plain fields that callers read and overwrite.
 */
package fr.telsania.valocraft.social.clans;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Représente un clan : nom, tag, membres avec leur rôle, banque et niveau.
 */
public class Clan {

    private final UUID clanId;
    private final String name;
    private final String tag;
    /**
     * Replaced only through setLeader, which also moves the LEADER role between entries; isLeader
     * compares against this field, not against roles.
     */
    private UUID leader;
    /**
     * Every member, leader and officers included, with their role. An entry already present keeps
     * its role when addMember is called again.
     */
    private final Map<UUID, ClanMember> members;
    private String color;
    private String description;
    private int bank;
    private int level;
    private int experience;
    private long createdAt;
    private boolean chatEnabled;

    /**
     * The leader becomes the first map entry, so getMembers lists them first while they stay in
     * the clan. A new clan starts at level 1 with an empty bank, yellow colour code, empty
     * description and clan chat on.
     */
    public Clan(UUID clanId, String name, String tag, UUID leader) {
        this.clanId = clanId;
        this.name = name;
        this.tag = tag;
        this.leader = leader;
        this.members = new LinkedHashMap<>();
        this.members.put(leader, new ClanMember(leader, ClanMember.Role.LEADER));
        this.color = "§e";
        this.description = "";
        this.bank = 0;
        this.level = 1;
        this.experience = 0;
        this.createdAt = System.currentTimeMillis();
        this.chatEnabled = true;
    }

    public UUID getClanId() {
        return clanId;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Couleur + [TAG] + nom, pour les messages.
     */
    public String getDisplayName() {
        // With colour §e, tag ABC and name Wolves this gives §e[ABC] Wolves.
        return color + "[" + tag + "] " + name;
    }

    public UUID getLeader() {
        return leader;
    }

    /**
     * The old leader stays in the clan as a plain member; ClanManager then makes them an officer.
     */
    public void setLeader(UUID newLeader) {
        // The old leader is demoted before the new one is promoted. If the call names the current
        // leader, that entry therefore ends at LEADER again rather than MEMBER. A new leader who
        // is not yet in the map is added first.
        ClanMember old = members.get(leader);
        if (old != null) {
            old.setRole(ClanMember.Role.MEMBER);
        }
        members.computeIfAbsent(newLeader, id -> new ClanMember(id, ClanMember.Role.MEMBER))
                .setRole(ClanMember.Role.LEADER);
        this.leader = newLeader;
    }

    public boolean isLeader(UUID playerId) {
        return leader.equals(playerId);
    }

    public boolean isMember(UUID playerId) {
        return members.containsKey(playerId);
    }

    public boolean isOfficer(UUID playerId) {
        ClanMember member = members.get(playerId);
        return member != null && member.isOfficer();
    }

    /**
     * Leader et officiers.
     */
    public boolean hasPermission(UUID playerId) {
        ClanMember member = members.get(playerId);
        return member != null && member.hasPermission();
    }

    /**
     * @return false si déjà membre (son rôle ne change pas)
     */
    public boolean addMember(UUID playerId) {
        if (members.containsKey(playerId)) {
            return false;
        }
        members.put(playerId, new ClanMember(playerId, ClanMember.Role.MEMBER));
        return true;
    }

    public boolean removeMember(UUID playerId) {
        // True only when an entry was dropped; the leader field is left as it is.
        return members.remove(playerId) != null;
    }

    /**
     * Adds the player as a member first when needed. The leader is never turned into an officer.
     */
    public void addOfficer(UUID playerId) {
        if (isLeader(playerId)) {
            return;
        }
        // Creates a MEMBER entry when the player is absent, then sets OFFICER, so the player ends
        // up in the clan as an officer either way.
        members.computeIfAbsent(playerId, id -> new ClanMember(id, ClanMember.Role.MEMBER))
                .setRole(ClanMember.Role.OFFICER);
    }

    public void removeOfficer(UUID playerId) {
        ClanMember member = members.get(playerId);
        // Only entries whose isOfficer is true are set back to MEMBER; unknown ids and other roles
        // are left unchanged.
        if (member != null && member.isOfficer()) {
            member.setRole(ClanMember.Role.MEMBER);
        }
    }

    /**
     * Copie : tous les membres, leader compris.
     */
    public Set<UUID> getMembers() {
        return new LinkedHashSet<>(members.keySet());
    }

    public Set<UUID> getOfficers() {
        // Builds a new set on each call, in the map's insertion order, from whichever entries
        // report isOfficer.
        return members.values().stream()
                .filter(ClanMember::isOfficer)
                .map(ClanMember::getPlayerId)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public int getMemberCount() {
        return members.size();
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getBank() {
        return bank;
    }

    public void setBank(int bank) {
        this.bank = bank;
    }

    public void addBank(int amount) {
        // No check is made on the amount here: a negative value lowers the balance, and int
        // addition wraps past Integer.MAX_VALUE.
        this.bank += amount;
    }

    public void removeBank(int amount) {
        // Likewise unchecked: subtracting more than the balance leaves it negative, e.g. 30 minus
        // 50 gives -20.
        this.bank -= amount;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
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
