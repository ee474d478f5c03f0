/*
 * Listens for player quits, asks ClanManager to clean up that player's clan data, then logs it. It
 * only acts once registered as a Bukkit listener.
 */
package fr.telsania.valocraft.social.clans;

import fr.telsania.valocraft.ValoCraft;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class ClanListener implements Listener {

  private final ValoCraft plugin;
  private final ClanManager clanManager;

  public ClanListener(ValoCraft plugin, ClanManager clanManager) {
    this.plugin = plugin;
    this.clanManager = clanManager;
  }

  /**
   * Nettoie les données de clan du joueur quand il quitte.
   */
  @EventHandler
  public void onPlayerQuit(PlayerQuitEvent event) {
    Player player = event.getPlayer();

    // Cleanup runs on every quit, whether or not the player belongs to a clan, so
    // ClanManager.cleanup must accept players with no clan data.
    clanManager.cleanup(player);

    plugin.getLogger().info("Clan data cleaned up for " + player.getName());
  }
}
