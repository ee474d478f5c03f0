/*
 * Relays chat text to a clan's online members and lets permitted members switch the clan's chat
 * flag on or off. Both methods find the clan through ClanManager and reach members by resolving
 * each member UUID to an online Player. A toggle is saved before it is announced.
 */
package fr.telsania.valocraft.social.clans;

import fr.telsania.valocraft.ValoCraft;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ClanChat {

  private final ValoCraft plugin;
  private final ClanManager clanManager;

  public ClanChat(ValoCraft plugin, ClanManager clanManager) {
    this.plugin = plugin;
    this.clanManager = clanManager;
  }

  /**
   * Envoie un message au chat du clan.
   */
  public void sendClanMessage(Player sender, String message) {
    Clan clan = clanManager.getClan(sender);

    if (clan == null) {
      sender.sendMessage("§c[CLAN] §7You are not in a clan.");
      return;
    }

    // The flag is per clan, and while it is off no message is relayed to anyone.
    if (!clan.isChatEnabled()) {
      sender.sendMessage("§c[CLAN] §7Clan chat is disabled.");
      return;
    }

    // Envoyer le message a tous les membres du clan
    for (UUID memberId : clan.getMembers()) {
      // Members who are offline are skipped, and the message is not stored for them later.
      Player member = Bukkit.getPlayer(memberId);
      if (member != null && member.isOnline()) {
        member.sendMessage("§a[CLAN] §f" + sender.getName() + "§7: §f" + message);
      }
    }
  }

  /**
   * Active ou désactive le chat du clan (officier+ seulement).
   */
  public void toggleClanChat(Player player) {
    Clan clan = clanManager.getClan(player);

    if (clan == null) {
      player.sendMessage("§c[CLAN] §7You are not in a clan.");
      return;
    }

    if (!clan.hasPermission(player.getUniqueId())) {
      player.sendMessage("§c[CLAN] §7Only the leader and officers can change the chat.");
      return;
    }

    // The flag is flipped from its current value, so two calls bring it back to where it started.
    clan.setChatEnabled(!clan.isChatEnabled());
    clanManager.saveClan(clan);

    // The status is read after the flip, so it names the new state.
    String status = clan.isChatEnabled() ? "enabled" : "disabled";
    for (UUID memberId : clan.getMembers()) {
      Player member = Bukkit.getPlayer(memberId);
      if (member != null && member.isOnline()) {
        member.sendMessage("§a[CLAN] §7Clan chat has been " + status + ".");
      }
    }
  }
}
