/*
 * Listens for players switching their held hotbar slot and looks each one up in the game manager,
 * returning at once for players outside a match; nothing else follows that check. The plugin and
 * weapon manager are stored at construction.
 */
package fr.telsania.valocraft.listeners;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.weapons.WeaponManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemHeldEvent;

/**
 * Écoute les changements d'item en main des joueurs en partie.
 */
public class WeaponSpeedListener implements Listener {

    private final ValoCraft plugin;
    private final WeaponManager wm;

    public WeaponSpeedListener(ValoCraft plugin, WeaponManager weaponManager) {
        this.plugin = plugin;
        this.wm = weaponManager;
    }

    @EventHandler
    public void onHeld(PlayerItemHeldEvent e) {
        Player player = e.getPlayer();
        if (!plugin.getGameManager().isInGame(player)) return;
    }
}
