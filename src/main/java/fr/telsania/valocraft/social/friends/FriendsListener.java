package fr.telsania.valocraft.social.friends;

import fr.telsania.valocraft.ValoCraft;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Listener pour le système d'amis
 */
public class FriendsListener implements Listener {
    private final ValoCraft plugin;
    private final FriendsManager friendsManager;

    /**
     * Crée un nouveau listener
     * @param plugin Instance du plugin
     * @param friendsManager Gestionnaire d'amis
     */
    public FriendsListener(ValoCraft plugin, FriendsManager friendsManager) {
        this.plugin = plugin;
        this.friendsManager = friendsManager;
    }

    /**
     * Notifie les amis quand un joueur se connecte
     * @param event Événement de connexion
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Loaded before the notice so the friends saved in the database are the ones told.
        friendsManager.loadFriendData(player);
        
        // Notifier les amis
        friendsManager.notifyFriendsOnConnect(player);
        
        // Logged on every join, even when notify_on_connect is off and nothing was sent.
        plugin.getLogger().info("Friends notification sent for " + player.getName());
    }

    /**
     * Nettoie les données quand un joueur se déconnecte
     * @param event Événement de déconnexion
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Saves this player's whole entry, friends and blocks included, then drops it from memory;
        // a later join loads it back from the database.
        friendsManager.saveFriendData(player);
        friendsManager.cleanup(player);
        
        plugin.getLogger().info("Friends data cleaned up for " + player.getName());
    }
}
