package fr.telsania.valocraft.gui;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.agents.Agent;
import fr.telsania.valocraft.agents.AgentCatalog;
import fr.telsania.valocraft.agents.AgentManager;
import fr.telsania.valocraft.agents.AgentRole;
import fr.telsania.valocraft.assets.VCAssets;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.GameState;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Menu de selection d'agents : un grand chest inventory, une ligne par role,
 * chaque agent représenté par un item. Le joueur clique pour jouer.
 *
 * Disponible uniquement en WAITING.
 */
public class AgentSelectorGUI {

    /** Titre affiché dans le chest inventory. */
    public static final String TITLE = "§c§lAgent Selection";

    private final ValoCraft     plugin;
    private final AgentManager  agentManager;

    /** Clé PersistentDataContainer portant l'id catalogue de l'icône. */
    public final NamespacedKey  agentKey;

    /**
     * Layout 9 colonnes × 6 lignes (54 cases) :
     *   ligne 0 : ruban haut
     *   ligne 1 : label DUELIST + agents
     *   ligne 2 : INITIATOR + agents
     *   ligne 3 : CONTROLLER + agents
     *   ligne 4 : SENTINEL + agents
     *   ligne 5 : ruban bas + info
     */
    private static final int[] ROLE_LABEL_SLOTS = { 9, 18, 27, 36 }; // colonne 0 verticale
    /**
     * Column 1 of rows 1 to 4, right of each role label. At most 7 agents fill columns 1 to 7 (for
     * example slots 10 to 16), leaving column 8 as border.
     */
    private static final int[] ROLE_FIRST_SLOT  = { 10, 19, 28, 37 }; // premier agent de chaque rôle

    public AgentSelectorGUI(ValoCraft plugin, AgentManager agentManager) {
        this.plugin       = plugin;
        this.agentManager = agentManager;
        // Namespaced by this plugin, so the tag stays distinct from other plugins' agent_id keys.
        this.agentKey     = new NamespacedKey(plugin, "agent_id");
    }

    /** Ouvre le sélecteur pour le joueur. Si la partie a démarré, affiche un avertissement en chat. */
    public void open(Player player) {
        GameManager gm = plugin.getGameManager();
        // With no game manager the menu opens anyway. Otherwise it opens only in WAITING.
        if (gm != null && gm.getState() != GameState.WAITING) {
            player.sendMessage("§c❌ The agent selector is only available during the selection phase!");
            return;
        }

        // A holderless 54-slot, 6-row inventory shown with TITLE.
        Inventory inv = Bukkit.createInventory(null, 54, TITLE);
        // The border goes in first so the role labels and the info item overwrite its column 0 and
        // bottom-row cells.
        fillBorder(inv);

        String selected = currentAgentId(player);

        // Une ligne par rôle : les agents du rôle occupent les slots à partir du premier slot de la ligne.
        AgentRole[] order = { AgentRole.DUELIST, AgentRole.INITIATOR, AgentRole.CONTROLLER, AgentRole.SENTINEL };
        for (int row = 0; row < order.length; row++) {
            AgentRole role = order[row];
            inv.setItem(ROLE_LABEL_SLOTS[row], roleLabel(role));
            List<AgentCatalog.Entry> agents = AgentCatalog.byRole(role);
            int slot = ROLE_FIRST_SLOT[row];
            for (AgentCatalog.Entry entry : agents) {
                // Agents beyond the seventh of a role are not shown, though the role label still
                // counts them.
                if (slot >= ROLE_FIRST_SLOT[row] + 7) break; // pas plus de 7 par ligne
                inv.setItem(slot++, agentIcon(entry, entry.id().equals(selected)));
            }
        }

        // Info en bas
        inv.setItem(49, infoItem());

        player.openInventory(inv);
    }

    /** Construit l'icône d'un agent (item + lore + glow si sélectionné + tag id). */
    private ItemStack agentIcon(AgentCatalog.Entry entry, boolean selected) {
        VCAssets.Visual v = entry.visual();
        // Agents without a visual fall back to a player head and get no custom model data.
        Material mat = v != null ? v.material() : Material.PLAYER_HEAD;
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(entry.displayName() + "  §8(" + entry.role().coloured() + "§8)");

        List<String> lore = new ArrayList<>();
        lore.add("§7Role: " + entry.role().coloured());
        lore.add("");
        lore.addAll(entry.abilities());
        lore.add("");
        if (!entry.implemented()) lore.add("§8Preview · full abilities coming soon");
        lore.add(selected ? "§a✔ Currently selected" : "§eClick to play this agent");
        meta.setLore(lore);

        if (v != null) meta.setCustomModelData(v.customModelData());
        if (selected) {
            // The enchant only provides the glow, and HIDE_ENCHANTS keeps it out of the tooltip.
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES,
                          ItemFlag.HIDE_ADDITIONAL_TOOLTIP);

        // This tag is what readAgentId returns for a clicked icon.
        meta.getPersistentDataContainer().set(agentKey, PersistentDataType.STRING, entry.id());
        item.setItemMeta(meta);
        return item;
    }

    /** Label de rôle en colonne 0 : vitre colorée selon le rôle. */
    private ItemStack roleLabel(AgentRole role) {
        // A switch expression over an enum must cover every constant, so adding an AgentRole
        // without a case here fails compilation.
        Material pane = switch (role) {
            case DUELIST    -> Material.RED_STAINED_GLASS_PANE;
            case INITIATOR  -> Material.YELLOW_STAINED_GLASS_PANE;
            case CONTROLLER -> Material.PURPLE_STAINED_GLASS_PANE;
            case SENTINEL   -> Material.LIME_STAINED_GLASS_PANE;
        };
        ItemStack item = new ItemStack(pane);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(role.coloured() + "s");
        meta.setLore(List.of("§7" + AgentCatalog.byRole(role).size() + " agents"));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack infoItem() {
        ItemStack item = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§b§lValoCraft · Agent Select");
        meta.setLore(List.of(
                "§7Pick the agent you want to play this match.",
                "§7" + AgentCatalog.size() + " agents available.",
                "",
                "§8The game starts once everyone has chosen."
        ));
        item.setItemMeta(meta);
        return item;
    }

    /** Cadre de vitres grises autour du menu. */
    private void fillBorder(Inventory inv) {
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = filler.getItemMeta();
        // A single-space name so hovering shows no item name.
        meta.setDisplayName(" ");
        filler.setItemMeta(meta);
        for (int i = 0; i < 54; i++) {
            int row = i / 9, col = i % 9;
            // Rows 0 and 5 and columns 0 and 8 form the frame. For example, slot 17 is row 1,
            // column 8.
            if (row == 0 || row == 5 || col == 0 || col == 8) inv.setItem(i, filler);
        }
    }

    /** Lit l'id d'agent stocké sur un item du menu (null pour les fillers). */
    public String readAgentId(ItemStack item) {
        // Items without meta or without the tag, such as fillers, role labels and the info item,
        // give null.
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(agentKey, PersistentDataType.STRING);
    }

    private String currentAgentId(Player player) {
        Agent agent = agentManager.getSelectedAgent(player);
        // A selected Agent is matched by its lowercased name, otherwise by the stored catalog id.
        // The result must equal an entry id for that icon to show as selected.
        return agent != null ? agent.getName().toLowerCase() : agentManager.getSelectedCatalogId(player);
    }
}
