/*
 * Declares a listener whose constructor ignores its plugin, weapon manager and economy arguments;
 * it keeps no state and has no event handlers.
 */
package fr.telsania.valocraft.listeners;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.economy.EconomyManager;
import fr.telsania.valocraft.weapons.WeaponManager;

import org.bukkit.event.Listener;

/**
 * Listener armes-joueurs ; ne gère actuellement aucun événement.
 */
public class WeaponPlayerListener implements Listener {

    public WeaponPlayerListener(ValoCraft plugin, WeaponManager wm, EconomyManager em) {
    }
}
