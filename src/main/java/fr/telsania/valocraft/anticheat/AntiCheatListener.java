/*
 * Relays five kinds of player event to the AntiCheatSystem at MONITOR priority: moves,
 * player-on-player hits, fall damage, left clicks and quits. Each check handler returns early for
 * an exempt player before calling the matching handle method. The quit handler runs for every
 * player and passes the leaving player's UUID to cleanupPlayer.
 */
package fr.telsania.valocraft.anticheat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Transmet les actions des joueurs à l'AntiCheatSystem. Les joueurs exemptés ne sont pas vérifiés.
 * MONITOR: the checks only watch what the client sent, whatever other listeners decided.
 */
public class AntiCheatListener implements Listener {

    private final AntiCheatSystem antiCheatSystem;

    public AntiCheatListener(JavaPlugin plugin, AntiCheatSystem antiCheatSystem) {
        this.antiCheatSystem = antiCheatSystem;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // getTo() can be null on a move event, so it is checked before handleMove receives both
        // ends of the move.
        if (event.getTo() == null || antiCheatSystem.isExempt(player)) return;
        antiCheatSystem.handleMove(player, event.getFrom(), event.getTo());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onAttack(EntityDamageByEntityEvent event) {
        // Seulement joueur contre joueur
        if (!(event.getDamager() instanceof Player attacker) || !(event.getEntity() instanceof Player victim)) return;
        // Only the attacker's exemption is looked up; a hit on an exempt victim is still passed
        // on.
        if (antiCheatSystem.isExempt(attacker)) return;
        antiCheatSystem.handleAttack(attacker, victim);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onFallDamage(EntityDamageEvent event) {
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
        if (!(event.getEntity() instanceof Player player) || antiCheatSystem.isExempt(player)) return;
        // At MONITOR the damage amount includes any change made by listeners of lower priority.
        antiCheatSystem.handleFallDamage(player, event.getDamage());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onClick(PlayerInteractEvent event) {
        // Clics gauches uniquement (air ou bloc)
        Action action = event.getAction();
        // Right clicks and physical actions, such as stepping on a pressure plate, are ignored.
        if (action != Action.LEFT_CLICK_AIR && action != Action.LEFT_CLICK_BLOCK) return;
        if (antiCheatSystem.isExempt(event.getPlayer())) return;
        antiCheatSystem.handleClick(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        // Not gated on exemption, so an exempt player is also passed to cleanupPlayer.
        antiCheatSystem.cleanupPlayer(event.getPlayer().getUniqueId());
    }
}
