/*
 * Moves credits between a player's EconomyManager balance and their clan's bank. deposit and
 * withdraw share a chain of checks: the bank is enabled in config, the amount is positive, and the
 * player is in a clan. withdraw also requires clan permission and a large enough bank balance.
 * Each failed check messages the player and returns false. On success the clan is saved, and
 * online members with permission other than the actor are told of the transaction.
 */
package fr.telsania.valocraft.social.clans;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.economy.EconomyManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ClanBank {

  private final ValoCraft plugin;
  private final ClanManager clanManager;
  private final EconomyManager economyManager;

  public ClanBank(ValoCraft plugin, ClanManager clanManager, EconomyManager economyManager) {
    this.plugin = plugin;
    this.clanManager = clanManager;
    this.economyManager = economyManager;
  }

  /**
   * Ajoute des credits à la banque du clan du joueur.
   */
  public boolean deposit(Player player, int amount) {
    // A missing config key counts as enabled, because of the default true.
    if (!plugin.getConfig().getBoolean("social.clans.bank_enabled", true)) {
      player.sendMessage("§c[CLAN] §7The bank is disabled.");
      return false;
    }

    // Zero and negative amounts are rejected, so a negative value cannot turn a deposit into a
    // transfer the other way.
    if (amount <= 0) {
      player.sendMessage("§c[CLAN] §7The amount must be positive.");
      return false;
    }

    Clan clan = clanManager.getClan(player);
    if (clan == null) {
      player.sendMessage("§c[CLAN] §7You are not in a clan.");
      return false;
    }

    // The balance is checked before anything changes, so a refused deposit leaves both sides
    // untouched.
    if (economyManager.getCredits(player) < amount) {
      player.sendMessage("§c[CLAN] §7You don't have enough credits.");
      return false;
    }

    // The player is debited before the bank is credited and the clan saved.
    economyManager.removeCredits(player, amount);
    clan.addBank(amount);
    clanManager.saveClan(clan);

    player.sendMessage("§a[CLAN] §7You deposited " + amount + " credits in the bank.");
    notifyBankTransaction(clan, player, amount, true);

    return true;
  }

  /**
   * Retire des credits de la banque du clan (officier+ seulement).
   */
  public boolean withdraw(Player player, int amount) {
    if (!plugin.getConfig().getBoolean("social.clans.bank_enabled", true)) {
      player.sendMessage("§c[CLAN] §7The bank is disabled.");
      return false;
    }

    if (amount <= 0) {
      player.sendMessage("§c[CLAN] §7The amount must be positive.");
      return false;
    }

    Clan clan = clanManager.getClan(player);
    if (clan == null) {
      player.sendMessage("§c[CLAN] §7You are not in a clan.");
      return false;
    }

    // Clan membership alone allows deposits, but withdrawing needs hasPermission.
    if (!clan.hasPermission(player.getUniqueId())) {
      player.sendMessage("§c[CLAN] §7Only the leader and officers can withdraw from the bank.");
      return false;
    }

    if (clan.getBank() < amount) {
      player.sendMessage("§c[CLAN] §7The bank doesn't have enough credits.");
      return false;
    }

    // The bank is debited and saved before the player is credited.
    clan.removeBank(amount);
    clanManager.saveClan(clan);
    economyManager.addCredits(player, amount);

    player.sendMessage("§a[CLAN] §7You withdrew " + amount + " credits from the bank.");
    notifyBankTransaction(clan, player, amount, false);

    return true;
  }

  /**
   * Retourne le solde de la banque du clan du joueur.
   */
  public int getBalance(Player player) {
    Clan clan = clanManager.getClan(player);
    if (clan == null) {
      // Having no clan returns 0, which looks the same as an empty bank.
      return 0;
    }

    return clan.getBank();
  }

  /**
   * Notifie les officiers (et leader) des transactions bancaires.
   */
  private void notifyBankTransaction(Clan clan, Player player, int amount, boolean deposit) {
    // This word is placed in the notification after the actor's name, with the amount after it.
    String action = deposit ? "deposited" : "withdrawn";

    for (UUID memberId : clan.getMembers()) {
      // Only members that pass hasPermission are notified of bank activity.
      if (!clan.hasPermission(memberId)) {
        continue;
      }

      Player member = Bukkit.getPlayer(memberId);
      // Offline members give null or fail isOnline and are skipped. The actor is also skipped,
      // having already had their own confirmation.
      if (member != null && member.isOnline() && !member.equals(player)) {
        member.sendMessage("§e[CLAN] §7" + player.getName() + " a " + action + " " + amount + " credits.");
      }
    }
  }
}
