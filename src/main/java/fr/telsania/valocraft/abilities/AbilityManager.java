package fr.telsania.valocraft.abilities;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.agents.AgentManager;
import fr.telsania.valocraft.economy.EconomyManager;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.GameState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Tracks bought abilities per player in memory only; nothing here persists them, and removePlayer
 * drops a player's entry.
 */
public class AbilityManager {
    
    private final ValoCraft plugin;
    private final EconomyManager economy;
    private final AgentManager agentManager;
    
    // Coût des abilities en crédits
    private static final Map<String, Integer> ABILITY_PRICES = Map.of(
        "C", 500,
        "Q", 750,
        "E", 600,
        "X", 400,    // Ability X la moins chère
        "Ultimate", 2000  // Ultimate très chère
    );
    
    // Limites d'utilisation par ability
    public static final Map<String, Integer> ABILITY_LIMITS = Map.of(
        "C", 50,
        "Q", 40,
        "E", 35,
        "X", 30,
        "Ultimate", 5  // Ultimate limitée
    );
    
    // Stockage des abilities achetées par joueur
    private final Map<UUID, Map<String, Integer>> playerAbilities = new HashMap<>();
    
    public AbilityManager(ValoCraft plugin, EconomyManager economy, AgentManager agentManager) {
        this.plugin = plugin;
        this.economy = economy;
        this.agentManager = agentManager;
    }

    /**
     * Ouvre le menu des abilities pour un joueur
     */
    public void openAbilityMenu(Player player) {
        // Vérifier si on est en Buy Phase
        if (isInBuyPhase(player)) {
            player.sendMessage("§c❌ The abilities menu is not accessible during the buy phase!");
            return;
        }
        
        // 54 slots is six rows of nine; slot 27 starts the fourth row and slot 45 starts the
        // sixth.
        Inventory inv = plugin.getServer().createInventory(null, 54, "§6§lAbilities");
        
        // Section abilities achetables (à partir du slot 0)
        fillPurchasableSection(inv, player);
        
        // Section abilities possédées (à partir du slot 27)
        fillOwnedSection(inv, player);
        
        // Section informations (slot 45)
        fillInfoSection(inv, player);
        
        player.openInventory(inv);
    }
    
    /**
     * Remplit la section des abilities achetables
     */
    private void fillPurchasableSection(Inventory inv, Player player) {
        int slot = 0;
        
        for (Map.Entry<String, Integer> entry : ABILITY_PRICES.entrySet()) {
            String ability = entry.getKey();
            int price = entry.getValue();
            // A price equal to the current credits counts as affordable, matching the check in
            // purchaseAbility.
            boolean canAfford = economy.getCredits(player) >= price;
            boolean hasAbility = hasAbility(player, ability);
            boolean canPurchase = !hasAbility && canAfford; // Achetable si pas encore possédée et si les crédits suffisent
            
            ItemStack item = createAbilityItem(ability, price, canAfford, canPurchase, player);
            // With five priced abilities, only slots 0 to 4 are used, so this bound is never
            // reached here.
            if (slot < 54) {
                inv.setItem(slot++, item);
            }
        }
    }
    
    /**
     * Remplit la section des abilities possédées
     */
    private void fillOwnedSection(Inventory inv, Player player) {
        int slot = 27; // À partir de la quatrième ligne
        // getOrDefault returns a throwaway map for unknown players; nothing is stored for them.
        Map<String, Integer> abilities = playerAbilities.getOrDefault(player.getUniqueId(), new HashMap<>());
        
        for (Map.Entry<String, Integer> entry : abilities.entrySet()) {
            String ability = entry.getKey();
            int uses = entry.getValue();
            int limit = ABILITY_LIMITS.getOrDefault(ability, 0);
            // For example, C with 1 use out of 50 leaves 49.
            int remaining = limit - uses;
            
            ItemStack item = createOwnedAbilityItem(ability, uses, limit, remaining);
            if (slot < 54) {
                inv.setItem(slot++, item);
            }
        }
    }
    
    /**
     * Remplit la section d'informations
     */
    private void fillInfoSection(Inventory inv, Player player) {
        ItemStack info = new ItemStack(Material.BOOK);
        ItemMeta meta = info.getItemMeta();
        meta.setDisplayName("§e§lINFORMATION ABILITIES");
        
        List<String> lore = List.of(
            "§7Credits : §e" + economy.getCredits(player),
            "§7Current agent : §a" + (agentManager.getSelectedAgent(player) != null ? 
                agentManager.getSelectedAgent(player).getName() : "§cNo"),
            "§7Total abilities : §e" + getTotalAbilities(player),
            "§7Use §eRight-click §7on abilities",
            "§7to buy and equip them!"
        );
        meta.setLore(lore);
        info.setItemMeta(meta);
        
        // Positionner au début de la dernière ligne si libre, sinon skip
        if (inv.getItem(45) == null) {
            inv.setItem(45, info);
        }
    }
    
    /**
     * Crée un ItemStack pour une ability achetable
     */
    private ItemStack createAbilityItem(String ability, int price, boolean canAfford, boolean canPurchase, Player player) {
        ItemStack item = new ItemStack(getAbilityMaterial(ability));
        ItemMeta meta = item.getItemMeta();
        
        String displayName = getAbilityDisplayName(ability);
        meta.setDisplayName((canAfford ? "§a" : "§c") + displayName);
        
        List<String> lore = List.of(
            "§7Price : §e" + price + " §7credits",
            "",
            canPurchase ? "§a§lClick to buy" : (hasAbility(player, ability) ? "§c§lAlready owned" : "§c§lNot enough credits"),
            !hasAbility(player, ability) ? "§7Usage: §e" + ABILITY_LIMITS.get(ability) + " §7per match" : 
                "§7Usage: §e" + getRemainingUses(player, ability) + " §7/" + ABILITY_LIMITS.get(ability)
        );
        meta.setLore(lore);
        item.setItemMeta(meta);
        
        return item;
    }
    
    /**
     * Crée un ItemStack pour une ability possédée
     */
    private ItemStack createOwnedAbilityItem(String ability, int uses, int limit, int remaining) {
        ItemStack item = new ItemStack(getAbilityMaterial(ability));
        ItemMeta meta = item.getItemMeta();
        
        String displayName = getAbilityDisplayName(ability);
        meta.setDisplayName("§a" + displayName);
        
        // With limit 0 this double division gives Infinity or NaN instead of throwing. For
        // example, 1 use of 50 prints 2.0%.
        double usagePercentage = (double) uses / limit * 100;
        List<String> lore = List.of(
            "§7Utilisations : §e" + uses + "§7/" + limit,
            "§7Restantes : §e" + remaining,
            "§7Progression : §e" + String.format("%.1f", usagePercentage) + "%"
        );
        meta.setLore(lore);
        item.setItemMeta(meta);
        
        return item;
    }
    
    /**
     * Obtient le matériel approprié pour chaque ability
     */
    private Material getAbilityMaterial(String ability) {
        return switch (ability) {
            case "C" -> Material.EMERALD;
            case "Q" -> Material.DIAMOND;
            case "E" -> Material.LAPIS_LAZULI;
            case "X" -> Material.AMETHYST_SHARD;
            case "Ultimate" -> Material.NETHER_STAR;
            default -> Material.BOOK;
        };
    }
    
    /**
     * Obtient le nom d'affichage d'une ability
     */
    private String getAbilityDisplayName(String ability) {
        return switch (ability) {
            case "C" -> "§a§lABILITY C";
            case "Q" -> "§9§lABILITY Q";
            case "E" -> "§2§lABILITY E";
            case "X" -> "§6§lABILITY X";
            case "Ultimate" -> "§d§lULTIMATE ABILITY";
            default -> "§cAbility inconnue";
        };
    }
    
    /**
     * Vérifie si un joueur possède une ability spécifique
     */
    public boolean hasAbility(Player player, String ability) {
        Map<String, Integer> abilities = playerAbilities.getOrDefault(player.getUniqueId(), new HashMap<>());
        return abilities.containsKey(ability);
    }
    
    /**
     * Vérifie si le joueur est en Buy Phase
     */
    private boolean isInBuyPhase(Player player) {
        GameManager gm = plugin.getGameManager();
        if (gm != null && gm.isInGame(player)) {
            return gm.getState() == GameState.BUY_PHASE;
        }
        return false;
    }
    
    /**
     * Achète une ability pour un joueur
     */
    public boolean purchaseAbility(Player player, String ability) {
        // Only keys of ABILITY_PRICES can be bought, which also limits which keys reach
        // playerAbilities.
        if (!ABILITY_PRICES.containsKey(ability)) {
            player.sendMessage("§c❌ Ability inconnue !");
            return false;
        }
        
        int price = ABILITY_PRICES.get(ability);
        
        // Vérifier si le joueur a assez de crédits
        if (economy.getCredits(player) < price) {
            player.sendMessage("§c❌ Not enough credits ! §7Cost: §e" + price + " §7credits");
            return false;
        }
        
        // Vérifier si le joueur a déjà cette ability
        if (hasAbility(player, ability)) {
            player.sendMessage("§c❌ You already own this ability!");
            return false;
        }
        
        // Somme des valeurs stockées pour toutes les abilities du joueur
        Map<String, Integer> abilities = playerAbilities.getOrDefault(player.getUniqueId(), new HashMap<>());
        int totalAbilities = abilities.values().stream().mapToInt(Integer::intValue).sum();
        
        // Limite à 5 abilities au total
        if (totalAbilities >= 5) {
            player.sendMessage("§c❌ You have reached the maximum number of abilities (5)!");
            return false;
        }
        
        // Effectuer l'achat
        economy.removeCredits(player, price);
        addAbilityToPlayer(player, ability);
        equipAbility(player, ability);
        
        player.sendMessage("§a✅ Ability §e" + getAbilityDisplayName(ability) + " §7bought!");
        player.sendMessage("§7Use §eRight-click §7to activate it!");
        return true;
    }
    
    /**
     * Équipe une ability pour un joueur
     */
    public void equipAbility(Player player, String ability) {
        // Vérifier si on est en Buy Phase
        if (isInBuyPhase(player)) {
            player.sendMessage("§c❌ Abilities cannot be equipped during the buy phase!");
            return;
        }
        
        if (!hasAbility(player, ability)) {
            player.sendMessage("§c❌ You don't own this ability!");
            return;
        }
        
        // Équiper l'ability : on ajoute juste un effet temporaire
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 1));
        player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 100, 1));
        
        player.sendMessage("§a✅ Ability §e" + getAbilityDisplayName(ability) + " §7equipped!");
        player.sendMessage("§7Use §eRight-click §7to use it!");
    }
    
    /**
     * Ajoute une ability au joueur avec 1 utilisation par défaut
     */
    private void addAbilityToPlayer(Player player, String ability) {
        // computeIfAbsent stores the new map, unlike the getOrDefault readers, so the purchase is
        // kept.
        Map<String, Integer> abilities = playerAbilities.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());
        abilities.put(ability, 1); // 1 utilisation achetée
    }
    
    /**
     * Obtient le nombre d'utilisations restantes pour une ability
     */
    public int getRemainingUses(Player player, String ability) {
        Map<String, Integer> abilities = playerAbilities.getOrDefault(player.getUniqueId(), new HashMap<>());
        int uses = abilities.getOrDefault(ability, 0);
        int limit = ABILITY_LIMITS.getOrDefault(ability, 0);
        return limit - uses;
    }
    
    /**
     * Obtient le nombre total d'utilisations pour une ability
     */
    private int getTotalUses(Player player, String ability) {
        Map<String, Integer> abilities = playerAbilities.getOrDefault(player.getUniqueId(), new HashMap<>());
        return abilities.getOrDefault(ability, 0);
    }
    
    /**
     * Obtient le nombre total d'abilities possédées
     */
    private int getTotalAbilities(Player player) {
        Map<String, Integer> abilities = playerAbilities.getOrDefault(player.getUniqueId(), new HashMap<>());
        return abilities.values().stream().mapToInt(Integer::intValue).sum();
    }
    
    /**
     * Nettoie les données d'un joueur
     */
    public void removePlayer(Player player) {
        playerAbilities.remove(player.getUniqueId());
    }
    
    /**
     * Sauvegarde des données : aucune pour le moment
     */
    public void saveData() {
    }
    
    /**
     * Chargement des données : aucun pour le moment
     */
    public void loadData() {
    }
}
