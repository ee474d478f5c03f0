package fr.telsania.valocraft.agents;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.agents.sova.SovaAgent;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.protection.AbilityProtection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Agents enregistrés, agent choisi par joueur, et touches des capacités en partie :
 *   Q (jeter)            → [Q] useAbility2
 *   F (changer de main)  → [E] useSignature
 *   Sneak + Q            → [C] useAbility1
 *   Sneak + F            → [X] useUltimate
 *   Clic droit joueur    → marque du drone de Sova
 */
public class AgentManager implements Listener {

    private final ValoCraft plugin;

    /** Agents codés, par nom en minuscules, dans l'ordre d'enregistrement. */
    private final Map<String, Agent> agents = new LinkedHashMap<>();
    /** Agent codé choisi par joueur. */
    private final Map<UUID, Agent> selected = new HashMap<>();
    /** Id catalogue choisi par joueur (agents du menu sans moteur de jeu, en aperçu). */
    private final Map<UUID, String> selectedCatalogIds = new HashMap<>();

    public AgentManager(ValoCraft plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void register(Agent agent) {
        agents.put(agent.getName().toLowerCase(), agent);
    }

    /** Noms des agents enregistrés, en minuscules (complétion de /vc agent). */
    public List<String> getRegisteredAgentNames() {
        return new ArrayList<>(agents.keySet());
    }

    /** L'agent codé du joueur, ou null (aucun choix, ou un agent du catalogue en aperçu). */
    public Agent getSelectedAgent(Player player) {
        return selected.get(player.getUniqueId());
    }

    /** L'id catalogue choisi dans le menu, ou null. */
    public String getSelectedCatalogId(Player player) {
        return selectedCatalogIds.get(player.getUniqueId());
    }

    public boolean hasSelection(Player player) {
        UUID uid = player.getUniqueId();
        return selected.containsKey(uid) || selectedCatalogIds.containsKey(uid);
    }

    // ── Sélection ─────────────────────────────────────────────

    /** Sélection par nom, sans tenir compte de la casse (/vc agent, reconnexion). */
    public boolean selectAgentByName(Player player, String name) {
        Agent agent = name == null ? null : agents.get(name.toLowerCase());
        if (agent == null) {
            player.sendMessage("§c❌ Unknown agent: §e" + name);
            return false;
        }
        return select(player, agent, null);
    }

    /**
     * Sélection depuis le menu : l'agent codé de ce nom, sinon l'id catalogue seul (aperçu).
     * False si l'id est inconnu ou si le changement est refusé.
     */
    public boolean selectFromCatalog(Player player, String id) {
        AgentCatalog.Entry entry = AgentCatalog.get(id);
        if (entry == null) return false;
        Agent agent = agents.get(entry.id());
        if (agent != null) return select(player, agent, null);
        return select(player, null, entry);
    }

    private boolean select(Player player, Agent agent, AgentCatalog.Entry preview) {
        UUID uid = player.getUniqueId();
        Agent old = selected.get(uid);
        String oldId = selectedCatalogIds.get(uid);
        // Reprendre le même agent n'est pas un changement (reconnexion en cours de partie).
        boolean same = agent != null ? agent == old : preview.id().equals(oldId);
        if (!same) {
            AbilityProtection protection = plugin.getAbilityProtection();
            if (protection != null && !protection.canChangeAgent(player)) return false;
        }
        if (old != null && old != agent) old.onDeselect(player);

        if (agent != null) {
            selected.put(uid, agent);
            selectedCatalogIds.remove(uid);
            agent.onSelect(player);
        } else {
            selected.remove(uid);
            selectedCatalogIds.put(uid, preview.id());
            player.sendMessage("§a✔ Agent selected: " + preview.displayName()
                    + " §8(preview · full abilities coming soon)");
        }
        return true;
    }

    /** Début de round : chaque agent remet ses capacités à zéro. */
    public void onRoundReset(List<Player> players) {
        for (Player p : players) {
            Agent agent = getSelectedAgent(p);
            if (agent != null) agent.onRoundReset(p);
        }
    }

    /** Fin de match ou arrêt du plugin : chaque agent retire ses barres de cooldown. */
    public void cleanup() {
        agents.values().forEach(Agent::cleanup);
    }

    // ── Touches des capacités ─────────────────────────────────

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        Agent agent = agentInMatch(player);
        if (agent == null) return;
        event.setCancelled(true);
        if (player.isSneaking()) {
            if (canUse(player, "C")) agent.useAbility1(player);
        } else {
            if (canUse(player, "Q")) agent.useAbility2(player);
        }
    }

    @EventHandler
    public void onSwap(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        Agent agent = agentInMatch(player);
        if (agent == null) return;
        event.setCancelled(true);
        if (player.isSneaking()) {
            if (canUse(player, "X")) agent.useUltimate(player);
        } else {
            if (canUse(player, "E")) agent.useSignature(player);
        }
    }

    /** Clic droit sur un joueur : une Sova dont le drone est en vol marque ce joueur. */
    @EventHandler
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        // Une seule fois par clic : l'événement arrive aussi pour la main secondaire.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Player player = event.getPlayer();
        if (agentInMatch(player) instanceof SovaAgent sova && sova.hasActiveDrone(player)
                && event.getRightClicked() instanceof Player target) {
            sova.onDroneMark(player, target);
        }
    }

    /** L'agent du joueur s'il est en partie pendant l'achat ou le round, sinon null. */
    private Agent agentInMatch(Player player) {
        GameManager gm = plugin.getGameManager();
        if (gm == null || !gm.isInGame(player) || !gm.getState().isPlayable()) return null;
        return getSelectedAgent(player);
    }

    private boolean canUse(Player player, String key) {
        AbilityProtection protection = plugin.getAbilityProtection();
        return protection == null || protection.canUse(player, key);
    }
}
