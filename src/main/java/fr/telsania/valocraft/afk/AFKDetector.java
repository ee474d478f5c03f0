/*
 * Records when each in-game player last moved, interacted or chatted, and a repeating check
 * compares that time with the clock to warn at 30 seconds of idleness and remove the player from
 * the match at 60. Both maps are keyed by player UUID and are written by the event handlers and
 * read or cleared by the check task. A player with no recorded activity counts as idle for zero
 * time, so warning and removal begin only after a first event. The constructor registers the
 * listeners and starts the task, so stop is what cancels it.
 */
package fr.telsania.valocraft.afk;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.game.GameManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Détecte les joueurs AFK pendant un match et les exclut après 60s d'inactivité.
 * Un avertissement est donné à 30s.
 */
public class AFKDetector implements Listener {

    private static final int WARN_TICKS = 600;   // 30 secondes
    private static final int KICK_TICKS = 1200;  // 60 secondes

    private final ValoCraft plugin;
    private final GameManager gameManager;

    // Dernière activité enregistrée (mouvement, interaction ou chat) ; le chat arrive hors du thread principal
    private final Map<UUID, Long> lastActivity = new ConcurrentHashMap<>();
    // Flags avertissement envoyé
    private final Map<UUID, Boolean> warned = new ConcurrentHashMap<>();
    private BukkitTask checkTask;

    public AFKDetector(ValoCraft plugin, GameManager gm) {
        this.plugin = plugin;
        this.gameManager = gm;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startChecking();
    }

    private void startChecking() {
        checkTask = new BukkitRunnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (!gameManager.isInGame(p)) continue;
                    // Idleness only counts while the game state is playable, so time spent in
                    // other phases is still measured but acted on only once a playable state
                    // returns.
                    if (!gameManager.getState().isPlayable()) continue;

                    // Defaulting to now gives an unrecorded player an idle time of zero.
                    long last = lastActivity.getOrDefault(p.getUniqueId(), now);
                    long idleMs = now - last;

                    // Checks run every 10 seconds, so a player idle since t=0 is warned at the
                    // first check at or after 30 s and removed at the first at or after 60 s, up
                    // to 10 s late each.
                    if (idleMs >= 60_000) {
                        // Exclure le joueur AFK
                        handleAFKKick(p);
                    } else if (idleMs >= 30_000 && !Boolean.TRUE.equals(warned.get(p.getUniqueId()))) {
                        // Avertissement
                        warned.put(p.getUniqueId(), true);
                        p.sendTitle("§e§l⚠ AFK", "§7Move or you'll be kicked!", 5, 40, 10);
                        p.sendMessage("§e⚠ §7You seem idle. Move to stay in the match!");
                        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.5f);
                    }
                }
            }
        }.runTaskTimer(plugin, 200L, 200L); // Vérif toutes les 10 secondes
    }

    private void handleAFKKick(Player player) {
        // Dropping both entries means a player who rejoins starts with no record, which reads as
        // fresh activity.
        lastActivity.remove(player.getUniqueId());
        warned.remove(player.getUniqueId());

        gameManager.removePlayer(player);
        player.sendMessage("§c✖ §7You were kicked from the match for inactivity (AFK).");
        player.sendTitle("§c§lKICKED AFK", "§7Join with /vc join", 5, 60, 15);

        gameManager.getAllPlayers().forEach(p ->
                p.sendMessage("§7" + player.getName() + " §8[AFK] §7was kicked from the match."));
    }

    // Enregistre l'activité du joueur
    @EventHandler(priority = EventPriority.MONITOR)
    public void onMove(PlayerMoveEvent e) {
        if (!gameManager.isInGame(e.getPlayer())) return;
        // Moves inside the same block are ignored unless the yaw turns by 5 degrees or more, so
        // small head turns and pitch-only looks don't reset the timer.
        if (e.getFrom().getBlockX() == e.getTo().getBlockX()
                && e.getFrom().getBlockY() == e.getTo().getBlockY()
                && e.getFrom().getBlockZ() == e.getTo().getBlockZ()
                && Math.abs(e.getFrom().getYaw() - e.getTo().getYaw()) < 5) return;
        recordActivity(e.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInteract(PlayerInteractEvent e) {
        recordActivity(e.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChat(AsyncPlayerChatEvent e) {
        recordActivity(e.getPlayer());
    }

    private void recordActivity(Player player) {
        lastActivity.put(player.getUniqueId(), System.currentTimeMillis());
        // Resetting the flag to false lets the player be warned again after a later idle stretch.
        warned.put(player.getUniqueId(), false);
    }

    public void removePlayer(Player player) {
        lastActivity.remove(player.getUniqueId());
        warned.remove(player.getUniqueId());
    }

    public void stop() {
        // The task may be null if stop runs before startChecking has assigned it.
        if (checkTask != null) checkTask.cancel();
        lastActivity.clear();
        warned.clear();
    }
}
