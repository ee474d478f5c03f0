package fr.telsania.valocraft.spike;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.arena.Arena;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.GameState;
import fr.telsania.valocraft.game.Team;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tracks the single spike of the current round through SpikeState. It registers itself as a
 * listener on construction, so this one instance sees every interact event.
 */
public class SpikeManager implements Listener {

    // Durées (secondes) lues dans config.yml : timers.plant, timers.defuse, et timers.spike
    // après le plant avant que le spike explose

    private final ValoCraft plugin;
    private final GameManager gameManager;

    private SpikeState state = SpikeState.IDLE;
    private UUID spikeHolder = null;           // qui porte le spike
    private Location plantedLocation = null;
    private Material floorUnderSpike = Material.AIR; // bloc remplacé par le marqueur
    private int plantedZone = -1;

    // Countdown après plant
    private int detonateSecondsLeft = 45;
    /**
     * Counts down once per second. detonateSecondsLeft is set back to 45 on reset and to
     * timers.spike on every plant.
     */
    private BukkitTask detonateTask;
    private BukkitTask plantTask;
    private BukkitTask defuseTask;

    public SpikeManager(ValoCraft plugin, GameManager gameManager) {
        this.plugin = plugin;
        this.gameManager = gameManager;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    // ── Reset ──────────────────────────────────────────────────────────────
    public void reset() {
        // Tasks are cancelled first, so a running timer cannot change state after the fields are
        // cleared.
        cancelAllTasks();
        // Un round fini spike posé (élimination, fin forcée) rend aussi le sol sous le marqueur
        if (plantedLocation != null) {
            Location blockLoc = plantedLocation.clone().add(0, -1, 0);
            if (blockLoc.getBlock().getType() == Material.REDSTONE_BLOCK) {
                blockLoc.getBlock().setType(floorUnderSpike);
            }
        }
        state = SpikeState.IDLE;
        spikeHolder = null;
        plantedLocation = null;
        plantedZone = -1;
        detonateSecondsLeft = 45;
    }

    // ── Assigner le spike au début du round ────────────────────────────────
    public void assignSpikeToRandomAttacker() {
        List<Player> attackers = gameManager.getTeamPlayers(Team.ATTACKER);
        // With no attackers, nobody holds the spike and the state is left unchanged.
        if (attackers.isEmpty()) return;
        Player chosen = attackers.get(new Random().nextInt(attackers.size()));
        spikeHolder = chosen.getUniqueId();
        state = SpikeState.HELD;
        chosen.sendMessage("§c§l[SPIKE] §r§7You are carrying the spike! Plant it on a site.");
        // Donner un ItemStack spécial au joueur
        chosen.getInventory().addItem(buildSpikeItem());
    }

    private ItemStack buildSpikeItem() {
        ItemStack item = new ItemStack(Material.FIREWORK_ROCKET);
        ItemMeta meta  = item.getItemMeta();
        meta.setDisplayName("§c§lSPIKE");
        item.setItemMeta(meta);
        return item;
    }

    // ── Plant ──────────────────────────────────────────────────────────────
    @EventHandler
    public void onPlant(PlayerInteractEvent event) {
        // Skips LEFT_CLICK_AIR and RIGHT_CLICK_AIR. A left or right click on a block, or a
        // physical trigger, can start a plant.
        if (event.getAction().toString().contains("AIR")) return; // clic sur un bloc uniquement
        Player player = event.getPlayer();
        if (!player.getUniqueId().equals(spikeHolder)) return;
        // Only HELD passes, so clicks during an ongoing plant never start a second timer.
        if (state != SpikeState.HELD) return;
        if (gameManager.getState() != GameState.ROUND) return;

        int zone = getZoneAt(player.getLocation());
        if (zone == -1) {
            player.sendActionBar("§c§lPlant only on the sites !");
            return;
        }

        startPlanting(player, zone);
    }

    private void startPlanting(Player player, int zone) {
        state = SpikeState.PLANTING;
        player.sendTitle("§c§lPLANT", "§7Don't move !", 5, 60, 10);

        // Progression : timers.plant secondes × 20 ticks
        Location start = player.getLocation().clone();
        plantTask = new BukkitRunnable() {
            int ticks = 0;
            // 4 s × 20 = 80 ticks. At tick 40 the bar shows 50%.
            final int total = plugin.getVCConfig().getPlantTime() * 20;

            @Override
            public void run() {
                // Going offline, leaving the ROUND state or moving away aborts the plant and returns
                // to HELD. The holder stays set, so the same player can retry.
                if (!player.isOnline() || gameManager.getState() != GameState.ROUND
                        || player.getLocation().distanceSquared(start) > 1) {
                    state = SpikeState.HELD;
                    cancel();
                    return;
                }
                ticks++;
                int pct = (ticks * 100) / total;
                player.sendActionBar("§c§lPlant : §e" + pct + "%");
                if (ticks >= total) {
                    cancel();
                    completePlant(player, zone);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void completePlant(Player player, int zone) {
        state = SpikeState.PLANTED;
        plantedLocation = player.getLocation().clone();
        plantedZone = zone;
        // Clearing the holder makes onPlant ignore this player from now on.
        spikeHolder = null;
        plugin.getEconomyManager().giveSpikePlantBonus(player);

        // Poser un bloc visuel sous le joueur
        Location blockLoc = player.getLocation().clone().add(0, -1, 0);
        // The marker goes one block below the player's feet. Removal later checks for this
        // material before putting the floor block back.
        floorUnderSpike = blockLoc.getBlock().getType();
        blockLoc.getBlock().setType(Material.REDSTONE_BLOCK);

        // Démarrer le countdown de détonation ; dès le plant, c'est le spike qui décide du round,
        // plus le chrono du round
        detonateSecondsLeft = plugin.getVCConfig().getSpikeTimer();
        if (gameManager.getRoundManager() != null) gameManager.getRoundManager().stop();
        gameManager.getAllPlayers().forEach(p -> {
            p.sendMessage("§c§l💣 SPIKE PLANTED §r§7on §eSite " + getZoneName(zone));
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.5f);
        });

        detonateTask = new BukkitRunnable() {
            @Override
            public void run() {
                detonateSecondsLeft--;
                if (detonateSecondsLeft <= 0) {
                    cancel();
                    explode();
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    // ── Défuse ─────────────────────────────────────────────────────────────
    @EventHandler
    public void onDefuse(PlayerInteractEvent event) {
        // Clic droit d'un défenseur sur un bloc à côté du spike planté (le marqueur compris)
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || plantedLocation == null) return;
        if (event.getClickedBlock().getLocation().distanceSquared(plantedLocation) > 2 * 2) return;
        startDefusing(event.getPlayer());
    }

    public void startDefusing(Player player) {
        if (state != SpikeState.PLANTED) return;
        if (gameManager.getPlayerTeam(player) != Team.DEFENDER) return;

        state = SpikeState.DEFUSING;

        defuseTask = new BukkitRunnable() {
            int ticks = 0;
            final int total = plugin.getVCConfig().getDefuseTime() * 20;

            @Override
            public void run() {
                // Only a disconnect aborts a defuse, which restores PLANTED. The detonation timer
                // keeps running throughout.
                if (!player.isOnline()) {
                    state = SpikeState.PLANTED;
                    cancel();
                    return;
                }
                ticks++;
                player.sendActionBar("§9§lDefuse : §e" + (ticks * 100 / total) + "%");
                if (ticks >= total) {
                    cancel();
                    completeDefuse(player);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void completeDefuse(Player defuser) {
        state = SpikeState.DEFUSED;
        plugin.getEconomyManager().giveSpikeDefuseBonus(defuser);
        // Stops the detonation countdown so it cannot fire after the defuse.
        cancelAllTasks();

        // Retirer le bloc
        if (plantedLocation != null) {
            Location blockLoc = plantedLocation.clone().add(0, -1, 0);
            // The floor comes back only if the block is still the marker, so a block changed since
            // then is left alone.
            if (blockLoc.getBlock().getType() == Material.REDSTONE_BLOCK) {
                blockLoc.getBlock().setType(floorUnderSpike);
            }
        }

        gameManager.getAllPlayers().forEach(p -> {
            p.sendMessage("§a§l✔ SPIKE DEFUSED !");
            p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1.2f);
        });

        // Fin du round côté défenseurs
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The round ends one second later, and only if a round manager exists at that moment.
            if (plugin.getGameManager().getRoundManager() != null) {
                plugin.getGameManager().getRoundManager().endRound(Team.DEFENDER,
                        "§9§lDefenders §7defused the spike !");
            }
        }, 20L);
    }

    // ── Explosion ──────────────────────────────────────────────────────────
    private void explode() {
        state = SpikeState.EXPLODED;
        // Cancels any defuse in progress so it cannot complete after the explosion.
        cancelAllTasks();

        if (plantedLocation != null) {
            Location blockLoc = plantedLocation.clone().add(0, -1, 0);
            if (blockLoc.getBlock().getType() == Material.REDSTONE_BLOCK) {
                blockLoc.getBlock().setType(floorUnderSpike);
            }
            // Power 10, no fire, and blocks are broken.
            plantedLocation.getWorld().createExplosion(plantedLocation, 10f, false, true);
        }

        gameManager.getAllPlayers().forEach(p -> {
            p.sendMessage("§c§l💥 SPIKE DETONATED !");
            p.playSound(p.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1f, 0.7f);
        });

        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (plugin.getGameManager().getRoundManager() != null) {
                plugin.getGameManager().getRoundManager().endRound(Team.ATTACKER,
                        "§c§lAttackers §7-- spike detonated !");
            }
        }, 20L);
    }

    // ── Vérification des zones ─────────────────────────────────────────────
    public void checkZones(List<Player> players) {
        Arena arena = gameManager.getActiveArena();
        if (arena == null) return;

        for (Player player : players) {
            if (!gameManager.isInGame(player)) continue;
            int playerZone = getZoneAt(player.getLocation());
            if (playerZone != -1) {
                playerZone = Math.max(0, Math.min(2, playerZone));
                // Afficher la zone dans l'actionbar
                String zoneName = getZoneName(playerZone);
                // environ toutes les 5 secondes
                if (System.currentTimeMillis() % 5000 < 100) {
                    // This fires only when the clock is in the first 100 ms of each 5 s span.
                    // Whether a given call lands depends on how often this method is called.
                    player.sendActionBar("§7Current zone : §e" + zoneName);
                }
            }
        }
    }

    /**
     * Returns the first zone, in index order, in the same world and within 10 blocks (distance
     * squared under 100). Otherwise it returns -1. With no active arena, every location counts as
     * zone 0.
     */
    private int getZoneAt(Location loc) {
        Arena arena = gameManager.getActiveArena();
        if (arena == null) return 0; // fallback zone A au lieu de -1
        for (int i = 0; i < 3; i++) {
            Location zone = arena.getZone(i);
            if (zone != null && zone.getWorld().equals(loc.getWorld())
                    && zone.distanceSquared(loc) < 10 * 10) return i;
        }
        return -1;
    }

    public String getZoneName(int index) {
        Arena arena = gameManager.getActiveArena();
        // Without an arena, indexes 0, 1 and 2 become "A", "B" and "C".
        return arena != null ? arena.getZoneName(index) : String.valueOf((char)('A' + index));
    }

    /**
     * Each task is nulled after cancelling, so calling this again does nothing.
     */
    public void cancelAllTasks() {
        if (detonateTask != null) { detonateTask.cancel();  detonateTask  = null; }
        if (plantTask    != null) { plantTask.cancel();     plantTask     = null; }
        if (defuseTask   != null) { defuseTask.cancel();    defuseTask    = null; }
    }

    public SpikeState getState()             { return state;              }
    public int getPlantedZone()              { return plantedZone;        }
    public int getDetonateSecondsLeft()      { return detonateSecondsLeft; }
    public Location getPlantedLocation()     { return plantedLocation;    }
}
