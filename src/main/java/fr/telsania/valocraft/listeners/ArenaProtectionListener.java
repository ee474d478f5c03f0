package fr.telsania.valocraft.listeners;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.arena.Arena;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.GameState;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Prevents players from modifying the arena outside matches
 *
 * - Pas de break/place de blocs en dehors d'une partie
 * - Pas d'interaction avec les blocs (coffres, portes, boutons...) hors partie
 * - Pas de dégâts infligés par le joueur hors partie
 * - Pas d'interaction avec les items en dehors d'une partie
 */
public class ArenaProtectionListener implements Listener {

    private final ValoCraft plugin;
    private final GameManager gameManager;

    public ArenaProtectionListener(ValoCraft plugin, GameManager gameManager) {
        this.plugin = plugin;
        this.gameManager = gameManager;
    }

    /**
     * HIGHEST priority with ignoreCancelled means this runs after lower-priority handlers and
     * never sees events they already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();

        // Players with valocraft.admin bypass every player-based check in this listener.
        if (player.hasPermission("valocraft.admin"))
            return;

        // isInActiveGame means the player is in the game and an arena is active. It does not mean
        // the player is physically inside the arena.
        if (!isInActiveGame(player))
            return;

        // Only the ROUND state allows the action. Every other state blocks it.
        if (gameManager.getState() == GameState.ROUND)
            return;

        event.setCancelled(true);
        player.sendMessage("§c❌ You can't break blocks in the arena outside a match!");
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();

        if (player.hasPermission("valocraft.admin"))
            return;

        if (!isInActiveGame(player))
            return;

        if (gameManager.getState() == GameState.ROUND)
            return;

        event.setCancelled(true);
        player.sendMessage("§c❌ You can't place blocks in the arena outside a match!");
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        if (player.hasPermission("valocraft.admin"))
            return;

        if (!isInActiveGame(player))
            return;

        if (gameManager.getState() == GameState.ROUND)
            return;

        // Bloquer l'interaction avec les blocs (coffres, portes, boutons, etc.)
        Block block = event.getClickedBlock();
        // Clicks in the air have no block and pass through. Only the listed containers and
        // redstone-like blocks are blocked.
        if (block != null && isProtectedBlock(block.getType())) {
            event.setCancelled(true);
            player.sendMessage("§c❌ You can't interact with this block in the arena outside a match!");
        }
    }

    /**
     * This check ignores game state. Within the arena radius, any damage except player against
     * player is cancelled at all times, including fall and environment damage.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        // Bloquer tous dégâts dans l'arène
        if (!isInArenaLocation(event.getEntity().getLocation()))
            return;

        // Sauf si ce sont des joueurs qui se battent
        if (event instanceof EntityDamageByEntityEvent entityEvent) {
            Entity damager = entityEvent.getDamager();
            // Player-on-player damage passes here. Outside ROUND it is still cancelled by
            // onEntityDamageByEntity.
            if (damager instanceof Player && event.getEntity() instanceof Player)
                return;
        }

        event.setCancelled(true);
    }

    /**
     * There is no admin bypass here. The test uses the victim's location, not the damager's game
     * membership.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Bloquer les dégâts infligés par le joueur hors partie
        if (!isInArenaLocation(event.getEntity().getLocation()))
            return;

        if (gameManager.getState() == GameState.ROUND)
            return;

        // Hors partie, aucun dégât infligé par le joueur
        event.setCancelled(true);
        // Only a player damager gets the message. Other damagers, such as projectiles, are
        // cancelled silently.
        if (event.getDamager() instanceof Player) {
            ((Player) event.getDamager()).sendMessage("§c❌ You can't deal damage in the arena outside a match!");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();

        if (player.hasPermission("valocraft.admin"))
            return;

        if (!isInActiveGame(player))
            return;

        if (gameManager.getState() == GameState.ROUND)
            return;

        // Bloquer les clics dans les inventaires qui ont un propriétaire
        if (event.getClickedInventory() != null &&
                event.getClickedInventory().getHolder() != null) {
            // GUIs created with a null holder, like the shops and agent selector, stay clickable
            // outside rounds. The player's own inventory has a holder and is blocked.
            event.setCancelled(true);
            player.sendMessage("§c❌ You can't open inventories in the arena outside a match!");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();

        if (player.hasPermission("valocraft.admin"))
            return;

        if (!isInActiveGame(player))
            return;

        if (gameManager.getState() == GameState.ROUND)
            return;

        event.setCancelled(true);
        player.sendMessage("§c❌ You can't drop items in the arena outside a match!");
    }

    // ===== HELPERS =====

    private boolean isInActiveGame(Player player) {
        return gameManager.isInGame(player) && gameManager.getActiveArena() != null;
    }

    private boolean isInArenaLocation(Location location) {
        Arena arena = gameManager.getActiveArena();
        if (arena == null)
            return false;
        // A location in another world is never treated as inside the arena.
        if (!location.getWorld().equals(arena.getWorld()))
            return false;

        // Vérifier si la location est dans le rayon de l'arène
        Location arenaCenter = arena.getCenter();
        double arenaRadius = 100.0; // Grand rayon pour couvrir toute l'arène
        // Comparing squared distances avoids a square root: a radius of 100 gives 10,000. The
        // check is spherical, so height counts too.
        return location.distanceSquared(arenaCenter) <= arenaRadius * arenaRadius;
    }

    /**
     * The name tests are substring matches: "DOOR" also catches trapdoors, and "GATE" catches
     * fence gates.
     */
    private boolean isProtectedBlock(Material material) {
        // Coffres, portes, boutons, leviers, etc.
        return material == Material.CHEST ||
                material == Material.ENDER_CHEST ||
                material == Material.SHULKER_BOX ||
                material == Material.HOPPER ||
                material == Material.DROPPER ||
                material == Material.DISPENSER ||
                material == Material.FURNACE ||
                material == Material.CRAFTING_TABLE ||
                material == Material.ANVIL ||
                material == Material.ENCHANTING_TABLE ||
                material == Material.BREWING_STAND ||
                material == Material.BEACON ||
                material.name().contains("DOOR") ||
                material.name().contains("GATE") ||
                material.name().contains("BUTTON") ||
                material.name().contains("LEVER") ||
                material.name().contains("PRESSURE_PLATE");
    }
}
