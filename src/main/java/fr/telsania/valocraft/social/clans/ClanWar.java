/*
 * Runs timed wars between two clans, held only in memory. activeWars keeps each running war by id,
 * and clanWars lists the war ids each clan is in. declareWar checks the declarer, registers the
 * war in both maps and schedules endWar after the war's duration. addWarPoints credits a clan's
 * side in each active war it is in, and endWar removes the war, announces the result and prunes
 * the index. Both maps are plain HashMaps, used by commands and by scheduler tasks that Bukkit
 * runs on the main server thread.
 */
package fr.telsania.valocraft.social.clans;

import fr.telsania.valocraft.ValoCraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ClanWar {
    
    private final ValoCraft plugin;
    private final ClanManager clanManager;
    /**
     * Holds only wars not yet ended; endWar removes the entry, so a missing id means the war is
     * over.
     */
    private final Map<UUID, War> activeWars;
    /**
     * endWar removes war ids from these lists but leaves empty lists in the map.
     */
    private final Map<UUID, List<UUID>> clanWars; // clanId -> warIds
    
    public ClanWar(ValoCraft plugin, ClanManager clanManager) {
        this.plugin = plugin;
        this.clanManager = clanManager;
        this.activeWars = new HashMap<>();
        this.clanWars = new HashMap<>();
    }
    
    /**
     * Représente une guerre entre deux clans
     */
    public static class War {
        private final UUID warId;
        private final UUID clan1Id;
        private final UUID clan2Id;
        private final long startTime;
        private final int duration; // en secondes
        private int clan1Score;
        private int clan2Score;
        /**
         * endWar sets this false; addWarPoints, isAtWar and getActiveWars skip inactive wars.
         */
        private boolean active;
        
        public War(UUID warId, UUID clan1Id, UUID clan2Id, int duration) {
            this.warId = warId;
            this.clan1Id = clan1Id;
            this.clan2Id = clan2Id;
            this.duration = duration;
            this.startTime = System.currentTimeMillis();
            this.clan1Score = 0;
            this.clan2Score = 0;
            this.active = true;
        }
        
        public UUID getWarId() {
            return warId;
        }
        
        public UUID getClan1Id() {
            return clan1Id;
        }
        
        public UUID getClan2Id() {
            return clan2Id;
        }
        
        public long getStartTime() {
            return startTime;
        }
        
        public int getDuration() {
            return duration;
        }
        
        public int getClan1Score() {
            return clan1Score;
        }
        
        public int getClan2Score() {
            return clan2Score;
        }
        
        public boolean isActive() {
            return active;
        }
        
        public void addScoreToClan1(int points) {
            this.clan1Score += points;
        }
        
        public void addScoreToClan2(int points) {
            this.clan2Score += points;
        }
        
        public void setActive(boolean active) {
            this.active = active;
        }
        
        /**
         * The higher score wins, so 7 to 3 returns clan1Id; equal scores, including 0 to 0, return
         * null, which endWar treats as a draw.
         */
        public UUID getWinner() {
            if (clan1Score > clan2Score) {
                return clan1Id;
            } else if (clan2Score > clan1Score) {
                return clan2Id;
            }
            return null; // Égalité
        }
    }
    
    /**
     * Déclarer une guerre
     */
    public boolean declareWar(Player declarer, Clan targetClan) {
        Clan declarerClan = clanManager.getClan(declarer);
        
        if (declarerClan == null) {
            declarer.sendMessage("§c[WAR] §7You are not in a clan.");
            return false;
        }
        
        if (!declarerClan.hasPermission(declarer.getUniqueId())) {
            declarer.sendMessage("§c[WAR] §7Only the leader and officers can declare war.");
            return false;
        }
        
        // Ids are compared, so a different Clan object for the same clan is still refused.
        if (declarerClan.getClanId().equals(targetClan.getClanId())) {
            declarer.sendMessage("§c[WAR] §7You cannot declare war on your own clan.");
            return false;
        }
        
        // Vérifier si déjà en guerre
        if (isAtWar(declarerClan.getClanId(), targetClan.getClanId())) {
            declarer.sendMessage("§c[WAR] §7A war is already in progress between these clans.");
            return false;
        }
        
        // Créer la guerre
        UUID warId = UUID.randomUUID();
        // The war check above allows one active war per pair of clans, whichever side declared.
        // The declarer is always clan1, which sets the order of scores in end messages. The
        // duration is fixed at 86400 seconds.
        War war = new War(warId, declarerClan.getClanId(), targetClan.getClanId(), 86400); // 24h par défaut
        
        activeWars.put(warId, war);
        // The war id goes into both clans' lists, so isAtWar and addWarPoints work from either
        // side.
        clanWars.computeIfAbsent(declarerClan.getClanId(), k -> new ArrayList<>()).add(warId);
        clanWars.computeIfAbsent(targetClan.getClanId(), k -> new ArrayList<>()).add(warId);
        
        // Notifier les membres des deux clans
        notifyClanWar(declarerClan, targetClan, true);
        
        declarer.sendMessage("§a[WAR] §7War declared against " + targetClan.getName() + " !");
        
        // Programmer la fin de la guerre
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Runs after duration × 20 ticks, so 86400 × 20 = 1,728,000 ticks for 24 hours; the
            // 20L makes the product a long. The task is not cancelled if the war ends sooner, and
            // endWar then stops at its null check.
            endWar(warId);
        }, war.getDuration() * 20L);
        
        return true;
    }
    
    /**
     * Terminer une guerre
     */
    public void endWar(UUID warId) {
        // Removing first makes the call safe to repeat: a second call, such as the scheduled task
        // after an earlier end, finds null and returns.
        War war = activeWars.remove(warId);
        if (war == null) return;
        
        war.setActive(false);
        
        Clan clan1 = getClanById(war.getClan1Id());
        Clan clan2 = getClanById(war.getClan2Id());
        
        // If either clan no longer exists, nobody is notified, but the index is still pruned
        // below.
        if (clan1 != null && clan2 != null) {
            UUID winnerId = war.getWinner();
            
            if (winnerId != null) {
                Clan winner = winnerId.equals(clan1.getClanId()) ? clan1 : clan2;
                Clan loser = winnerId.equals(clan1.getClanId()) ? clan2 : clan1;
                
                // Notifier le gagnant et le perdant
                notifyClanWarEnd(winner, loser, war);
            } else {
                // Égalité
                notifyClanWarDraw(clan1, clan2, war);
            }
        }
        
        // Nettoyer
        clanWars.getOrDefault(war.getClan1Id(), new ArrayList<>()).remove(warId);
        // getOrDefault with a throwaway list lets the removal run for a clan with no entry.
        clanWars.getOrDefault(war.getClan2Id(), new ArrayList<>()).remove(warId);
    }
    
    /**
     * Ajouter des points de score à un clan
     */
    public void addWarPoints(UUID clanId, int points) {
        // Adds the same points to the clan's side in every active war it is in: a clan in two wars
        // that scores 5 gains 5 in each. A clan with no wars is ignored.
        List<UUID> warIds = clanWars.get(clanId);
        if (warIds == null) return;
        
        for (UUID warId : warIds) {
            War war = activeWars.get(warId);
            if (war != null && war.isActive()) {
                if (war.getClan1Id().equals(clanId)) {
                    war.addScoreToClan1(points);
                } else if (war.getClan2Id().equals(clanId)) {
                    war.addScoreToClan2(points);
                }
            }
        }
    }
    
    /**
     * Vérifier si deux clans sont en guerre
     */
    public boolean isAtWar(UUID clan1Id, UUID clan2Id) {
        // Searches only clan1Id's list, which is enough because declareWar puts each war id in
        // both clans' lists; clan2Id may be on either side of the war.
        List<UUID> warIds = clanWars.get(clan1Id);
        if (warIds == null) return false;
        
        for (UUID warId : warIds) {
            War war = activeWars.get(warId);
            if (war != null && war.isActive()) {
                if ((war.getClan1Id().equals(clan2Id)) || (war.getClan2Id().equals(clan2Id))) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Obtenir les guerres actives d'un clan
     */
    public List<War> getActiveWars(UUID clanId) {
        List<UUID> warIds = clanWars.get(clanId);
        // Returns a new list on each call, empty when the clan has no wars, so changing it leaves
        // the maps alone.
        if (warIds == null) return new ArrayList<>();
        
        List<War> wars = new ArrayList<>();
        for (UUID warId : warIds) {
            War war = activeWars.get(warId);
            if (war != null && war.isActive()) {
                wars.add(war);
            }
        }
        
        return wars;
    }
    
    /**
     * Notifier le début d'une guerre
     */
    private void notifyClanWar(Clan clan1, Clan clan2, boolean started) {
        // Notifier les membres du clan 1
        for (UUID memberId : clan1.getMembers()) {
            // Only online members get the chat message; nothing is stored for offline members.
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage("§c§l[WAR] §r§7War declared against " + clan2.getDisplayName() + " !");
            }
        }
        
        // Notifier les membres du clan 2
        for (UUID memberId : clan2.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage("§c§l[WAR] §r§7The clan " + clan1.getDisplayName() + " §7declared war on you!");
            }
        }
    }
    
    /**
     * Notifier la fin d'une guerre
     */
    private void notifyClanWarEnd(Clan winner, Clan loser, War war) {
        String message = "§a§l[WAR] §r§7War over! Winner: " + winner.getDisplayName();
        
        // Notifier le gagnant
        for (UUID memberId : winner.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage(message);
                // The score is shown in clan1-clan2 order, declarer first rather than winner
                // first, and both clans see the same line.
                member.sendMessage("§7Score: " + war.getClan1Score() + " - " + war.getClan2Score());
            }
        }
        
        // Notifier le perdant
        for (UUID memberId : loser.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage(message);
                member.sendMessage("§7Score: " + war.getClan1Score() + " - " + war.getClan2Score());
            }
        }
    }
    
    /**
     * Notifier une égalité
     */
    private void notifyClanWarDraw(Clan clan1, Clan clan2, War war) {
        String message = "§e§l[WAR] §r§7War over! Tie between " + clan1.getDisplayName() + " §7et " + clan2.getDisplayName();
        
        for (UUID memberId : clan1.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage(message);
                member.sendMessage("§7Score: " + war.getClan1Score() + " - " + war.getClan2Score());
            }
        }
        
        for (UUID memberId : clan2.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage(message);
                member.sendMessage("§7Score: " + war.getClan1Score() + " - " + war.getClan2Score());
            }
        }
    }
    
    /**
     * Obtenir un clan par son ID
     */
    private Clan getClanById(UUID clanId) {
        // Scans every clan in ClanManager one by one; returns null when none has the id, for
        // example after the clan was disbanded.
        for (Clan clan : clanManager.getAllClans()) {
            if (clan.getClanId().equals(clanId)) {
                return clan;
            }
        }
        return null;
    }
    
    /**
     * Nettoyer les données
     */
    public void cleanup() {
        // Clears all wars without notifying anyone; end tasks still scheduled find nothing in
        // activeWars and return.
        activeWars.clear();
        clanWars.clear();
    }
}
