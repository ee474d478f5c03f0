/*
 * Runs the whole party lifecycle: create, invite with a one-minute expiry, accept or decline,
 * leave, kick, transfer leadership, disband, and teleport to the leader. Each action checks its
 * preconditions in order. On the first failed check it messages the player and returns false
 * (createParty returns null). Actions that change state then update the in-memory maps, save the
 * party through saveParty or delete it on disband, and notify the online members. Storage is
 * optional for every method except loadParties, which needs setStorage to have been called first.
 */
package fr.telsania.valocraft.social.party;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.social.persistence.PartyStorage;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Party state lives in memory, each party saved through PartyStorage: parties by id, each
 * member's party by UUID, and pending invites from target to inviter. Each target holds at most
 * one pending invite, so a newer invite replaces the older one.
 */
public class PartyManager {

    private final ValoCraft plugin;
    /**
     * Maps each member's UUID to their Party. It holds the same instances as parties, so a change
     * made to a Party is seen through both maps.
     */
    private final Map<UUID, Party> playerParties;
    /**
     * Holds every live party, keyed by its random id. Only createParty, loadParties, disbandParty
     * and cleanup() change this map.
     */
    private final Map<UUID, Party> parties;
    /**
     * Maps the invited player to the inviter, not to a party id, so the party to join is worked
     * out from the inviter when the invite is accepted.
     */
    private final Map<UUID, UUID> pendingInvites;
    /**
     * The latest invite of each invited player, so that only its own expiry task removes it.
     */
    private final Map<UUID, Object> inviteTokens;
    /**
     * Read once from social.party.max_size, defaulting to 5. It is given to each new Party and
     * shown as the total in join, leave and kick messages, for example "(3/5)".
     */
    private final int maxSize;
    /**
     * Null until setStorage runs; while it is null, saveParty and disbandParty skip persistence.
     */
    private PartyStorage storage;

    public PartyManager(ValoCraft plugin) {
        this.plugin = plugin;
        this.playerParties = new ConcurrentHashMap<>();
        this.parties = new ConcurrentHashMap<>();
        this.pendingInvites = new ConcurrentHashMap<>();
        this.inviteTokens = new ConcurrentHashMap<>();
        this.maxSize = plugin.getConfig().getInt("social.party.max_size", 5);
    }

    public Party createParty(Player leader) {
        // A player who belongs to any party, as leader or member, cannot start another one.
        if (hasParty(leader)) {
            leader.sendMessage("§c[PARTY] §7You are already in a party.");
            return null;
        }

        UUID partyId = UUID.randomUUID();
        Party party = new Party(partyId, leader.getUniqueId(), maxSize);

        parties.put(partyId, party);
        playerParties.put(leader.getUniqueId(), party);
        saveParty(party);

        leader.sendMessage("§a§l[PARTY] §r§7Party created! You are the leader.");
        plugin.getLogger().info("Party created par " + leader.getName() + " (ID: " + partyId + ")");

        return party;
    }

    public boolean invitePlayer(Player inviter, Player target) {
        Party party = getParty(inviter);

        if (party == null) {
            inviter.sendMessage("§c[PARTY] §7You are not in a party.");
            return false;
        }

        if (!party.isLeader(inviter.getUniqueId())) {
            inviter.sendMessage("§c[PARTY] §7Only the leader can invite players.");
            return false;
        }

        if (party.isFull()) {
            inviter.sendMessage("§c[PARTY] §7The party is full.");
            return false;
        }

        // This is tested before hasParty so that a member of the inviter's own party gets the more
        // specific message.
        if (party.isMember(target.getUniqueId())) {
            inviter.sendMessage("§c[PARTY] §7This player is already in your party.");
            return false;
        }

        if (hasParty(target)) {
            inviter.sendMessage("§c[PARTY] §7This player is already in a party.");
            return false;
        }

        // A new invite overwrites any earlier invite to the same target. The fresh token makes the
        // earlier expiry task's remove(key, token) fail, so that older task cannot clear this
        // newer invite.
        pendingInvites.put(target.getUniqueId(), inviter.getUniqueId());
        Object invite = new Object();
        inviteTokens.put(target.getUniqueId(), invite);

        target.sendMessage("§a§l[PARTY] §r§7" + inviter.getName() + " §7invited you to join their party.");
        target.sendMessage("§7§o/party accept §7to accept, §o/party decline §7to refuse.");

        inviter.sendMessage("§a[PARTY] §7Invitation sent to " + target.getName() + ".");

        // 1200 ticks is 60 seconds at 20 ticks per second. The expiry message is sent only if this
        // invite is still the pending one, so an invite already accepted, declined or replaced
        // expires silently.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (inviteTokens.remove(target.getUniqueId(), invite) && pendingInvites.remove(target.getUniqueId()) != null) {
                inviter.sendMessage("§e[PARTY] §7The invitation for " + target.getName() + " has expired.");
            }
        }, 1200L);

        return true;
    }

    public boolean acceptInvite(Player player) {
        // The invite is removed before any check, so a refusal for any later reason still uses it
        // up and a new invite is needed. Its token stays in inviteTokens until the expiry task
        // removes it; that task then finds no pending invite and sends nothing.
        UUID inviterId = pendingInvites.remove(player.getUniqueId());

        if (inviterId == null) {
            player.sendMessage("§c[PARTY] §7You have no pending invitation.");
            return false;
        }

        // This can be true here if the player joined or created a party after being invited,
        // because invitePlayer checks only at invite time.
        if (hasParty(player)) {
            player.sendMessage("§c[PARTY] §7You are already in a party.");
            return false;
        }

        Player inviter = Bukkit.getPlayer(inviterId);
        if (inviter == null || !inviter.isOnline()) {
            player.sendMessage("§c[PARTY] §7The inviter is no longer online.");
            return false;
        }

        // This is whichever party the inviter is in now, which can differ from the party they led
        // when they sent the invite.
        Party party = getParty(inviter);
        if (party == null) {
            player.sendMessage("§c[PARTY] §7The party no longer exists.");
            return false;
        }

        // The party is only checked for room at invite time, so this result is the last word on
        // whether the player gets in.
        if (!party.addMember(player.getUniqueId())) {
            player.sendMessage("§c[PARTY] §7Could not join the party.");
            return false;
        }

        // The player is linked only after addMember succeeds, so playerParties never points at a
        // party that does not list them.
        playerParties.put(player.getUniqueId(), party);
        saveParty(party);

        // The newcomer is already in the member list, so they see the updated count as well, for
        // example "(2/5)" for a leader plus one joiner.
        for (UUID memberId : party.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage("§a[PARTY] §7" + player.getName() + " §7joined the party! (" +
                        party.getSize() + "/" + maxSize + ")");
            }
        }

        return true;
    }

    public boolean declineInvite(Player player) {
        // As in acceptInvite, the pending invite is used up before any check. The inviter is told
        // only if they are still online.
        UUID inviterId = pendingInvites.remove(player.getUniqueId());

        if (inviterId == null) {
            player.sendMessage("§c[PARTY] §7You have no pending invitation.");
            return false;
        }

        Player inviter = Bukkit.getPlayer(inviterId);
        if (inviter != null && inviter.isOnline()) {
            inviter.sendMessage("§c[PARTY] §7" + player.getName() + " §7declined the invitation.");
        }

        player.sendMessage("§a[PARTY] §7Invitation declined.");
        return true;
    }

    public boolean leaveParty(Player player) {
        Party party = getParty(player);

        if (party == null) {
            player.sendMessage("§c[PARTY] §7You are not in a party.");
            return false;
        }

        // The leader is refused so that the party keeps its leader; they must transfer leadership
        // or disband.
        if (party.isLeader(player.getUniqueId())) {
            player.sendMessage("§c[PARTY] §7The leader cannot leave. Use /party disband.");
            return false;
        }

        // The player is removed before the notification loop, so the remaining members see the
        // lowered count and the leaver gets a separate message instead.
        party.removeMember(player.getUniqueId());
        playerParties.remove(player.getUniqueId());
        saveParty(party);

        for (UUID memberId : party.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage("§c[PARTY] §7" + player.getName() + " §7left the party. (" +
                        party.getSize() + "/" + maxSize + ")");
            }
        }

        player.sendMessage("§a[PARTY] §7You left the party.");
        return true;
    }

    public boolean kickPlayer(Player leader, Player target) {
        Party party = getParty(leader);

        if (party == null) {
            leader.sendMessage("§c[PARTY] §7You are not in a party.");
            return false;
        }

        if (!party.isLeader(leader.getUniqueId())) {
            leader.sendMessage("§c[PARTY] §7Only the leader can kick members.");
            return false;
        }

        if (!party.isMember(target.getUniqueId())) {
            leader.sendMessage("§c[PARTY] §7This player is not in your party.");
            return false;
        }

        // The caller is already known to be the leader, so this check also stops a leader from
        // kicking themselves.
        if (party.isLeader(target.getUniqueId())) {
            leader.sendMessage("§c[PARTY] §7You cannot kick the leader.");
            return false;
        }

        party.removeMember(target.getUniqueId());
        playerParties.remove(target.getUniqueId());
        saveParty(party);

        for (UUID memberId : party.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage("§c[PARTY] §7" + target.getName() + " §7was kicked from the party. (" +
                        party.getSize() + "/" + maxSize + ")");
            }
        }

        target.sendMessage("§c[PARTY] §7You were kicked from the party.");
        return true;
    }

    public boolean transferLeadership(Player leader, Player target) {
        Party party = getParty(leader);

        if (party == null) {
            leader.sendMessage("§c[PARTY] §7You are not in a party.");
            return false;
        }

        if (!party.isLeader(leader.getUniqueId())) {
            leader.sendMessage("§c[PARTY] §7Only the leader can transfer leadership.");
            return false;
        }

        // Only the target's membership is checked. The old leader stays a member and, no longer
        // leading, may then leave.
        if (!party.isMember(target.getUniqueId())) {
            leader.sendMessage("§c[PARTY] §7This player is not in your party.");
            return false;
        }

        party.setLeader(target.getUniqueId());
        saveParty(party);

        for (UUID memberId : party.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage("§a[PARTY] §7" + target.getName() + " §7is now the leader of the party!");
            }
        }

        return true;
    }

    public boolean disbandParty(Player leader) {
        Party party = getParty(leader);

        if (party == null) {
            leader.sendMessage("§c[PARTY] §7You are not in a party.");
            return false;
        }

        if (!party.isLeader(leader.getUniqueId())) {
            leader.sendMessage("§c[PARTY] §7Only the leader can disband the party.");
            return false;
        }

        // Every member is unlinked from playerParties, online or not; the online ones are told.
        // The party is then dropped from the registry.
        for (UUID memberId : party.getMembers()) {
            playerParties.remove(memberId);
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage("§c[PARTY] §7The party has been disbanded.");
            }
        }

        // The stored row is deleted rather than saved, so a later loadParties will not bring the
        // party back.
        parties.remove(party.getPartyId());
        if (storage != null) {
            storage.deleteParty(party.getPartyId());
        }

        leader.sendMessage("§a[PARTY] §7Party dissoute.");
        return true;
    }

    public boolean teleportToLeader(Player player) {
        Party party = getParty(player);

        if (party == null) {
            player.sendMessage("§c[PARTY] §7You are not in a party.");
            return false;
        }

        if (party.isLeader(player.getUniqueId())) {
            player.sendMessage("§c[PARTY] §7You are the leader.");
            return false;
        }

        // The party stores only the leader's UUID, so the leader must be online for their current
        // location to be read.
        Player leader = Bukkit.getPlayer(party.getLeader());
        if (leader == null || !leader.isOnline()) {
            player.sendMessage("§c[PARTY] §7The leader is not online.");
            return false;
        }

        player.teleport(leader.getLocation());
        player.sendMessage("§a[PARTY] §7Teleported to " + leader.getName() + ".");
        return true;
    }

    public void setStorage(PartyStorage storage) {
        this.storage = storage;
    }

    /**
     * Loads the saved parties at enable and links each member to their party.
     */
    public void loadParties() {
        // Needs setStorage first, because storage is used here without a null check. Each member
        // is linked to the same Party object that goes into the registry.
        for (Party party : storage.loadAllParties()) {
            parties.put(party.getPartyId(), party);
            for (UUID memberId : party.getMembers()) {
                playerParties.put(memberId, party);
            }
        }
    }

    /**
     * Writes the party's row; called after every change.
     */
    public void saveParty(Party party) {
        if (storage != null) {
            storage.saveParty(party);
        }
    }

    /**
     * Returns null when the player is in no party; most actions treat that as their first failure.
     */
    public Party getParty(Player player) {
        return playerParties.get(player.getUniqueId());
    }

    public boolean hasParty(Player player) {
        return playerParties.containsKey(player.getUniqueId());
    }

    /**
     * This is a live view of the registry, so parties created or disbanded later show up through
     * it.
     */
    public Collection<Party> getAllParties() {
        return parties.values();
    }

    /**
     * Goes through the same paths as the commands, so the usual messages are sent. A leader's
     * party is disbanded and deleted from storage, while a member's party is saved without them.
     */
    public void cleanup(Player player) {
        Party party = getParty(player);
        if (party != null) {
            if (party.isLeader(player.getUniqueId())) {
                disbandParty(player);
            } else {
                leaveParty(player);
            }
        }
        // Any invite waiting for this player is dropped whether or not they were in a party.
        pendingInvites.remove(player.getUniqueId());
    }

    /**
     * Empties only the in-memory maps; stored parties are not touched, so loadParties can restore
     * them.
     */
    public void cleanup() {
        playerParties.clear();
        parties.clear();
        pendingInvites.clear();
    }
}
