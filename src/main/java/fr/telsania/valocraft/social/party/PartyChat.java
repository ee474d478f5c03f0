/*
 * Relays chat among the online members of the sender's party and lets the party leader turn that
 * chat on or off. Both methods find the party through PartyManager and share the party's chat
 * flag. Toggling flips the flag and saves it through saveParty, and sending refuses while the flag
 * is off.
 */
package fr.telsania.valocraft.social.party;

import fr.telsania.valocraft.ValoCraft;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PartyChat {

    private final ValoCraft plugin;
    private final PartyManager partyManager;

    public PartyChat(ValoCraft plugin, PartyManager partyManager) {
        this.plugin = plugin;
        this.partyManager = partyManager;
    }

    /**
     * The sender receives their own message, because they are one of the members looped over.
     * Members who are offline are skipped, not queued.
     */
    public void sendPartyMessage(Player sender, String message) {
        Party party = partyManager.getParty(sender);

        if (party == null) {
            sender.sendMessage("§c[PARTY] §7You are not in a party.");
            return;
        }

        if (!party.isChatEnabled()) {
            sender.sendMessage("§c[PARTY] §7Party chat is disabled.");
            return;
        }

        for (UUID memberId : party.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage("§a[PARTY] §f" + sender.getName() + "§7: §f" + message);
            }
        }
    }

    public void togglePartyChat(Player player) {
        Party party = partyManager.getParty(player);

        if (party == null) {
            player.sendMessage("§c[PARTY] §7You are not in a party.");
            return;
        }

        if (!party.isLeader(player.getUniqueId())) {
            player.sendMessage("§c[PARTY] §7Only the leader can change the chat.");
            return;
        }

        // The flag is saved before the announcement, so the stored party matches what members are
        // told.
        party.setChatEnabled(!party.isChatEnabled());
        partyManager.saveParty(party);
        String status = party.isChatEnabled() ? "enabled" : "disabled";

        for (UUID memberId : party.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage("§a[PARTY] §7Party chat has been " + status + ".");
            }
        }
    }
}
