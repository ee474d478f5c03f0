/*
 * Runs clan creation, invitations, membership, ranks and disbanding, answering each command with
 * chat messages and a boolean success flag. Each membership change updates the Clan object and the
 * player index. Most changes are then saved through saveClan when storage is set; disbanding
 * deletes from storage instead. Invites live in pendingInvites, keyed by target and pointing at
 * the clan id, with one token per target. A scheduled task expires an invite after five minutes
 * unless it was accepted or declined first. setStorage must be called before loadClans, which
 * rebuilds both maps from the saved clans.
 */
package fr.telsania.valocraft.social.clans;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.economy.EconomyManager;
import fr.telsania.valocraft.social.persistence.ClanStorage;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Keeps clans in memory, each change saved through ClanStorage: clans by clan id, plus a
 * player-to-clan index that every membership change must update along with the Clan itself.
 */
public class ClanManager {
    
    private final ValoCraft plugin;
    private final EconomyManager economyManager;
    /**
     * Index from player id to that player's clan; hasClan and getClan read only this map, so a
     * player missing from it counts as clanless even if a Clan lists them.
     */
    private final Map<UUID, Clan> playerClans;
    /**
     * Clans by clan id; createClan scans its values for the name and tag uniqueness checks.
     */
    private final Map<UUID, Clan> clans;
    /**
     * Maps an invited player's id to the inviting clan's id; a player holds at most one invite,
     * since a newer put replaces the older one.
     */
    private final Map<UUID, UUID> pendingInvites;
    /**
     * The latest invite of each invited player, so that only its own expiry task removes it.
     */
    private final Map<UUID, Object> inviteTokens;
    
    private final int minMembers;
    private final int maxMembers;
    private final int createCost;
    /**
     * Null until setStorage is called; until then saveClan and disbandClan skip persistence.
     */
    private ClanStorage storage;
    
    public ClanManager(ValoCraft plugin, EconomyManager economyManager) {
        this.plugin = plugin;
        this.economyManager = economyManager;
        this.playerClans = new ConcurrentHashMap<>();
        this.clans = new ConcurrentHashMap<>();
        this.pendingInvites = new ConcurrentHashMap<>();
        this.inviteTokens = new ConcurrentHashMap<>();
        
        // Configuration
        this.minMembers = plugin.getConfig().getInt("social.clans.min_members", 3);
        // These limits are read once at construction, so config changes need a new manager; the
        // defaults are 3 minimum members, 50 maximum members and a 10000-credit creation cost.
        this.maxMembers = plugin.getConfig().getInt("social.clans.max_members", 50);
        this.createCost = plugin.getConfig().getInt("social.clans.create_cost", 10000);
    }
    
    /**
     * Créer un clan
     */
    public boolean createClan(Player leader, String name, String tag) {
        // Vérifications
        if (hasClan(leader)) {
            leader.sendMessage("§c[CLAN] §7You are already in a clan.");
            return false;
        }
        
        // Both ends are inclusive: names of 3 and 20 characters pass, while 2 or 21 fail.
        if (name.length() < 3 || name.length() > 20) {
            leader.sendMessage("§c[CLAN] §7The name must be between 3 and 20 characters.");
            return false;
        }
        
        if (tag.length() != 4) {
            leader.sendMessage("§c[CLAN] §7The tag must be exactly 4 characters.");
            return false;
        }
        
        // The balance must reach the cost: with the default 10000, a balance of 9999 fails and
        // exactly 10000 passes.
        if (economyManager.getCredits(leader) < createCost) {
            leader.sendMessage("§c[CLAN] §7You don't have enough credits (cost: " + createCost + ").");
            return false;
        }
        
        // Vérifier si le nom ou le tag existe déjà
        for (Clan clan : clans.values()) {
            // Names and tags are compared against every clan, ignoring case, so "ABCD" blocks a
            // later "abcd"; for each clan the name is checked before the tag, and the loop stops
            // at the first clash.
            if (clan.getName().equalsIgnoreCase(name)) {
                leader.sendMessage("§c[CLAN] §7This name is already taken.");
                return false;
            }
            if (clan.getTag().equalsIgnoreCase(tag)) {
                leader.sendMessage("§c[CLAN] §7This tag is already taken.");
                return false;
            }
        }
        
        // Déduire les crédits
        economyManager.removeCredits(leader, createCost);
        
        // Créer le clan
        UUID clanId = UUID.randomUUID();
        // Credits are taken only once every check has passed. The clan then goes into both maps
        // before saving, so the next uniqueness scan already sees it.
        Clan clan = new Clan(clanId, name, tag, leader.getUniqueId());
        
        clans.put(clanId, clan);
        // The leader is indexed here directly; other players enter the index only through
        // acceptInvite or loadClans.
        playerClans.put(leader.getUniqueId(), clan);
        saveClan(clan);
        
        leader.sendMessage("§a§l[CLAN] §r§7Clan created !");
        leader.sendMessage("§7Name: §f" + name);
        leader.sendMessage("§7Tag: §f" + tag);
        leader.sendMessage("§7Cost: §f" + createCost + " credits");
        
        plugin.getLogger().info("Clan created: " + name + " [" + tag + "] par " + leader.getName());
        
        return true;
    }
    
    /**
     * Inviter un joueur au clan
     */
    public boolean invitePlayer(Player inviter, Player target) {
        // The inviter's clan comes from the player index, not from any Clan member list.
        Clan clan = getClan(inviter);
        
        if (clan == null) {
            inviter.sendMessage("§c[CLAN] §7You are not in a clan.");
            return false;
        }
        
        if (!clan.hasPermission(inviter.getUniqueId())) {
            inviter.sendMessage("§c[CLAN] §7Only the leader and officers can invite.");
            return false;
        }
        
        // Several invites can be out at once, so acceptInvite repeats this check.
        if (clan.getMemberCount() >= maxMembers) {
            inviter.sendMessage("§c[CLAN] §7The clan is full.");
            return false;
        }
        
        // The own-clan check comes before the general hasClan check, so the inviter gets the more
        // specific message.
        if (clan.isMember(target.getUniqueId())) {
            inviter.sendMessage("§c[CLAN] §7This player is already in your clan.");
            return false;
        }
        
        if (hasClan(target)) {
            inviter.sendMessage("§c[CLAN] §7This player is already in a clan.");
            return false;
        }
        
        // Envoyer l'invitation
        pendingInvites.put(target.getUniqueId(), clan.getClanId());
        // A fresh object per invite; pendingInvites was also just overwritten, so a re-invite from
        // another clan replaces the first invite outright and restarts the five-minute window.
        Object invite = new Object();
        inviteTokens.put(target.getUniqueId(), invite);
        
        target.sendMessage("§a§l[CLAN] §r§7" + inviter.getName() + " §7invited you to join the clan §f" + clan.getName() + " §7[" + clan.getTag() + "]");
        target.sendMessage("§7§o/clan accept §7to accept, §o/clan decline §7to refuse.");
        
        inviter.sendMessage("§a[CLAN] §7Invitation sent to " + target.getName() + ".");
        
        // Expiration de l'invitation après 5 minutes
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Fires after 20 ticks × 60 × 5 = 6000 ticks (5 minutes); a newer invite has its own
            // task, and a null from remove means no invite is pending any more, so no expiry
            // message is sent.
            if (inviteTokens.remove(target.getUniqueId(), invite) && pendingInvites.remove(target.getUniqueId()) != null) {
                inviter.sendMessage("§e[CLAN] §7The invitation for " + target.getName() + " has expired.");
            }
        }, 20 * 60 * 5); // 5 minutes
        
        return true;
    }
    
    /**
     * Accepter une invitation
     */
    public boolean acceptInvite(Player player) {
        // The invite is removed before any check, so every failure below also uses it up and the
        // player needs a new invite.
        UUID clanId = pendingInvites.remove(player.getUniqueId());
        
        if (clanId == null) {
            player.sendMessage("§c[CLAN] §7You have no pending invitation.");
            return false;
        }
        
        if (hasClan(player)) {
            player.sendMessage("§c[CLAN] §7You are already in a clan.");
            return false;
        }
        
        // The clan may have been disbanded since the invite was sent; disbandClan leaves pending
        // invites in place, and this lookup catches them.
        Clan clan = clans.get(clanId);
        if (clan == null) {
            player.sendMessage("§c[CLAN] §7The clan no longer exists.");
            return false;
        }
        
        // With the default 50, if two invites were sent at 49 members, only the first player to
        // accept gets in.
        if (clan.getMemberCount() >= maxMembers) {
            player.sendMessage("§c[CLAN] §7The clan is full.");
            return false;
        }
        
        if (!clan.addMember(player.getUniqueId())) {
            player.sendMessage("§c[CLAN] §7Could not join the clan.");
            return false;
        }
        
        // The index is updated only after addMember succeeds, keeping it in step with the Clan's
        // member list.
        playerClans.put(player.getUniqueId(), clan);
        saveClan(clan);
        
        // Notifier tous les membres
        for (UUID memberId : clan.getMembers()) {
            // The loop runs after addMember, so it reads the member list and count as that call
            // left them.
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage("§a[CLAN] §7" + player.getName() + " §7joined the clan! (" + clan.getMemberCount() + "/" + maxMembers + ")");
            }
        }
        
        return true;
    }
    
    /**
     * Refuser une invitation
     */
    public boolean declineInvite(Player player) {
        // As in acceptInvite, the invite is removed first; its token stays until the expiry task
        // drops it.
        UUID clanId = pendingInvites.remove(player.getUniqueId());
        
        if (clanId == null) {
            player.sendMessage("§c[CLAN] §7You have no pending invitation.");
            return false;
        }
        
        Clan clan = clans.get(clanId);
        if (clan != null) {
            // Only the leader is told, and only when online; an officer who sent the invite hears
            // nothing.
            Player leader = Bukkit.getPlayer(clan.getLeader());
            if (leader != null && leader.isOnline()) {
                leader.sendMessage("§c[CLAN] §7" + player.getName() + " §7declined the invitation.");
            }
        }
        
        player.sendMessage("§a[CLAN] §7Invitation declined.");
        return true;
    }
    
    /**
     * Quitter un clan
     */
    public boolean leaveClan(Player player) {
        Clan clan = getClan(player);
        
        if (clan == null) {
            player.sendMessage("§c[CLAN] §7You are not in a clan.");
            return false;
        }
        
        // The leader is refused here; transferLeadership or disbandClan are their only exits, and
        // cleanup(Player) takes disbandClan for them.
        if (clan.isLeader(player.getUniqueId())) {
            player.sendMessage("§c[CLAN] §7The leader cannot leave. Transfer leadership or disband the clan.");
            return false;
        }
        
        // The Clan and the index are updated together before saving; the loop below reads the
        // member list as removeMember left it, and the leaver gets a separate message at the end.
        clan.removeMember(player.getUniqueId());
        playerClans.remove(player.getUniqueId());
        saveClan(clan);
        
        // Notifier tous les membres
        for (UUID memberId : clan.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage("§c[CLAN] §7" + player.getName() + " §7left the clan. (" + clan.getMemberCount() + "/" + maxMembers + ")");
            }
        }
        
        player.sendMessage("§a[CLAN] §7You left the clan.");
        return true;
    }
    
    /**
     * Expulser un membre
     */
    public boolean kickMember(Player kicker, Player target) {
        Clan clan = getClan(kicker);
        
        if (clan == null) {
            kicker.sendMessage("§c[CLAN] §7You are not in a clan.");
            return false;
        }
        
        // Apart from the hasPermission check, the only protected target is the leader; any other
        // member, officer or not, can be kicked.
        if (!clan.hasPermission(kicker.getUniqueId())) {
            kicker.sendMessage("§c[CLAN] §7Only the leader and officers can kick.");
            return false;
        }
        
        if (!clan.isMember(target.getUniqueId())) {
            kicker.sendMessage("§c[CLAN] §7This player is not in your clan.");
            return false;
        }
        
        if (clan.isLeader(target.getUniqueId())) {
            kicker.sendMessage("§c[CLAN] §7You cannot kick the leader.");
            return false;
        }
        
        // Same removal order as leaveClan: Clan, then index, then storage.
        clan.removeMember(target.getUniqueId());
        playerClans.remove(target.getUniqueId());
        saveClan(clan);
        
        // Notifier
        for (UUID memberId : clan.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage("§c[CLAN] §7" + target.getName() + " §7was kicked from the clan. (" + clan.getMemberCount() + "/" + maxMembers + ")");
            }
        }
        
        // clan.getName() still works here because the Clan object stays registered after the
        // member is removed.
        target.sendMessage("§c[CLAN] §7You were kicked from the clan " + clan.getName() + ".");
        return true;
    }
    
    /**
     * Promouvoir un membre en officier
     */
    public boolean promoteMember(Player leader, Player target) {
        Clan clan = getClan(leader);
        
        if (clan == null) {
            leader.sendMessage("§c[CLAN] §7You are not in a clan.");
            return false;
        }
        
        // Promotion and demotion require the leader, unlike invites and kicks, which pass on
        // hasPermission.
        if (!clan.isLeader(leader.getUniqueId())) {
            leader.sendMessage("§c[CLAN] §7Only the leader can promote.");
            return false;
        }
        
        if (!clan.isMember(target.getUniqueId())) {
            leader.sendMessage("§c[CLAN] §7This player is not in your clan.");
            return false;
        }
        
        if (clan.isOfficer(target.getUniqueId())) {
            leader.sendMessage("§c[CLAN] §7This player is already an officer.");
            return false;
        }
        
        // Officer status does not touch the player index, so only the Clan and storage change.
        clan.addOfficer(target.getUniqueId());
        saveClan(clan);
        
        // Notifier
        for (UUID memberId : clan.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage("§a[CLAN] §7" + target.getName() + " §7was promoted to officer!");
            }
        }
        
        return true;
    }
    
    /**
     * Rétrograder un officier
     */
    public boolean demoteMember(Player leader, Player target) {
        Clan clan = getClan(leader);
        
        if (clan == null) {
            leader.sendMessage("§c[CLAN] §7You are not in a clan.");
            return false;
        }
        
        if (!clan.isLeader(leader.getUniqueId())) {
            leader.sendMessage("§c[CLAN] §7Only the leader can demote.");
            return false;
        }
        
        // There is no separate membership check; being an officer is taken as enough.
        if (!clan.isOfficer(target.getUniqueId())) {
            leader.sendMessage("§c[CLAN] §7This player is not an officer.");
            return false;
        }
        
        clan.removeOfficer(target.getUniqueId());
        saveClan(clan);
        
        // Notifier
        for (UUID memberId : clan.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage("§c[CLAN] §7" + target.getName() + " §7was demoted to member.");
            }
        }
        
        return true;
    }
    
    /**
     * Transférer la direction du clan
     */
    public boolean transferLeadership(Player leader, Player target) {
        Clan clan = getClan(leader);
        
        if (clan == null) {
            leader.sendMessage("§c[CLAN] §7You are not in a clan.");
            return false;
        }
        
        if (!clan.isLeader(leader.getUniqueId())) {
            leader.sendMessage("§c[CLAN] §7Only the leader can transfer leadership.");
            return false;
        }
        
        if (!clan.isMember(target.getUniqueId())) {
            leader.sendMessage("§c[CLAN] §7This player is not in your clan.");
            return false;
        }
        
        // Transférer
        clan.setLeader(target.getUniqueId());
        // After setLeader, the new leader is taken out of the officer set and the old leader is
        // added to it, so the old leader becomes an officer.
        clan.removeOfficer(target.getUniqueId());
        clan.addOfficer(leader.getUniqueId());
        saveClan(clan);
        
        // Notifier
        for (UUID memberId : clan.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage("§a[CLAN] §7" + target.getName() + " §7is now the leader of the clan!");
            }
        }
        
        return true;
    }
    
    /**
     * Dissoudre un clan
     */
    public boolean disbandClan(Player leader) {
        Clan clan = getClan(leader);
        
        if (clan == null) {
            leader.sendMessage("§c[CLAN] §7You are not in a clan.");
            return false;
        }
        
        if (!clan.isLeader(leader.getUniqueId())) {
            leader.sendMessage("§c[CLAN] §7Only the leader can disband the clan.");
            return false;
        }
        
        // Notifier tous les membres et les retirer du clan
        for (UUID memberId : clan.getMembers()) {
            // Online members are told first; every member, online or not, is then dropped from the
            // index, while the Clan object keeps its own list.
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage("§c[CLAN] §7The clan has been disbanded.");
            }
            playerClans.remove(memberId);
        }
        
        // The clan leaves memory and storage, but invites naming its id stay in pendingInvites
        // until they are accepted, declined or expired; acceptInvite then reports the clan gone.
        clans.remove(clan.getClanId());
        if (storage != null) {
            storage.deleteClan(clan.getClanId());
        }
        
        leader.sendMessage("§a[CLAN] §7Clan dissous.");
        return true;
    }
    
    public void setStorage(ClanStorage storage) {
        this.storage = storage;
    }
    
    /**
     * Charger les clans enregistrés (au démarrage)
     */
    public void loadClans() {
        // Needs a non-null storage from setStorage first, since storage is used here without a
        // check. Each member of every saved clan is indexed to that clan, so a player listed in
        // two clans ends up with the later one.
        for (Clan clan : storage.loadAllClans()) {
            clans.put(clan.getClanId(), clan);
            for (UUID memberId : clan.getMembers()) {
                playerClans.put(memberId, clan);
            }
        }
    }
    
    /**
     * Sauvegarder un clan (après chaque changement)
     */
    public void saveClan(Clan clan) {
        // Without storage this does nothing, so changes made before setStorage live only in
        // memory.
        if (storage != null) {
            storage.saveClan(clan);
        }
    }
    
    /**
     * Obtenir le clan d'un joueur
     */
    public Clan getClan(Player player) {
        return playerClans.get(player.getUniqueId());
    }
    
    /**
     * Vérifier si un joueur a un clan
     */
    public boolean hasClan(Player player) {
        return playerClans.containsKey(player.getUniqueId());
    }
    
    /**
     * Obtenir tous les clans
     */
    public Collection<Clan> getAllClans() {
        // Returns the map's live values view, not a copy, so it shows later additions and
        // removals.
        return clans.values();
    }
    
    /**
     * Obtenir les top clans
     */
    public List<Clan> getTopClans() {
        // Sorts by member count, largest first, and keeps ten: counts 12, 5 and 30 give 30, 12, 5.
        // Map order is not fixed, so tied clans can come out in any order.
        return clans.values().stream()
                .sorted((a, b) -> Integer.compare(b.getMemberCount(), a.getMemberCount()))
                .limit(10)
                .toList();
    }
    
    /**
     * Nettoyer les données d'un joueur
     */
    public void cleanup(Player player) {
        Clan clan = getClan(player);
        if (clan != null) {
            // A departing leader disbands the whole clan, because leaveClan would refuse them;
            // others leave normally, and both paths still send chat messages to the player.
            if (clan.isLeader(player.getUniqueId())) {
                // Si c'est le leader, dissoudre le clan
                disbandClan(player);
            } else {
                leaveClan(player);
            }
        }
        // The pending invite is dropped even when the player has no clan; its token remains until
        // the expiry task removes it.
        pendingInvites.remove(player.getUniqueId());
    }
    
    /**
     * Nettoyer toutes les données
     */
    public void cleanup() {
        // Clears the in-memory maps only; storage is left alone, so loadClans can rebuild them.
        playerClans.clear();
        clans.clear();
        pendingInvites.clear();
    }
}
