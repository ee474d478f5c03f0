/*
 * Plugin entry class that builds every game, shop, map and social subsystem when the server
 * enables it, and tears them down when it disables it. onEnable() creates the managers in
 * dependency order, passing those built earlier into the constructors of later ones. It then
 * starts the repeating HUD tasks, loads maps and saved social data, binds command executors and
 * registers event listeners. onDisable() stops tasks and clears state step by step, with each step
 * guarded against a field that was never set. The static instance and the getters give other
 * classes access to the shared managers.
 */
package fr.telsania.valocraft;

import fr.telsania.valocraft.abilities.AbilityManager;
import fr.telsania.valocraft.afk.AFKDetector;
import fr.telsania.valocraft.agents.AgentManager;
import fr.telsania.valocraft.agents.breach.BreachAgent;
import fr.telsania.valocraft.agents.jett.JettAgent;
import fr.telsania.valocraft.agents.omen.OmenAgent;
import fr.telsania.valocraft.agents.reyna.ReynaAgent;
import fr.telsania.valocraft.agents.sage.SageAgent;
import fr.telsania.valocraft.agents.sova.SovaAgent;
import fr.telsania.valocraft.anticheat.AntiCheatSystem;
import fr.telsania.valocraft.arena.ArenaManager;
import fr.telsania.valocraft.assets.ResourcePackListener;
import fr.telsania.valocraft.chat.TeamChatListener;
import fr.telsania.valocraft.commands.AbilityCommand;
import fr.telsania.valocraft.commands.AdminCommands;
import fr.telsania.valocraft.commands.ValoCraftCommand;
import fr.telsania.valocraft.config.VCConfig;
import fr.telsania.valocraft.cosmetics.SkinManager;
import fr.telsania.valocraft.damage.DamageSystem;
import fr.telsania.valocraft.economy.EconomyManager;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.GameSummary;
import fr.telsania.valocraft.gui.AgentSelectorGUI;
import fr.telsania.valocraft.gui.UnifiedShopGUI;
import fr.telsania.valocraft.gui.WeaponShopGUI;
import fr.telsania.valocraft.killfeed.KillFeedManager;
import fr.telsania.valocraft.listeners.AbilityMenuListener;
import fr.telsania.valocraft.listeners.AgentSelectorListener;
import fr.telsania.valocraft.listeners.ArenaProtectionListener;
import fr.telsania.valocraft.listeners.GameListener;
import fr.telsania.valocraft.listeners.GlobalChatListener;
import fr.telsania.valocraft.listeners.LocalizedDamageListener;
import fr.telsania.valocraft.listeners.ShopItemListener;
import fr.telsania.valocraft.listeners.UnifiedShopListener;
import fr.telsania.valocraft.listeners.WeaponShopListener;
import fr.telsania.valocraft.map.BarrierListener;
import fr.telsania.valocraft.map.MapCommands;
import fr.telsania.valocraft.map.MapProtectionListener;
import fr.telsania.valocraft.map.MapSystem;
import fr.telsania.valocraft.mvp.RoundMVPManager;
import fr.telsania.valocraft.persistence.CreditsPersistence;
import fr.telsania.valocraft.placeholderapi.VCPlaceholders;
import fr.telsania.valocraft.protection.AbilityProtection;
import fr.telsania.valocraft.reconnect.ReconnectManager;
import fr.telsania.valocraft.scoreboard.ValoScoreboardManager;
import fr.telsania.valocraft.smoke.SmokeManager;
import fr.telsania.valocraft.social.clans.ClanBank;
import fr.telsania.valocraft.social.clans.ClanChat;
import fr.telsania.valocraft.social.clans.ClanCommand;
import fr.telsania.valocraft.social.clans.ClanListener;
import fr.telsania.valocraft.social.clans.ClanManager;
import fr.telsania.valocraft.social.clans.ClanWar;
import fr.telsania.valocraft.social.friends.FriendCommand;
import fr.telsania.valocraft.social.friends.FriendsListener;
import fr.telsania.valocraft.social.friends.FriendsManager;
import fr.telsania.valocraft.social.friends.PrivateMessage;
import fr.telsania.valocraft.social.party.PartyChat;
import fr.telsania.valocraft.social.party.PartyCommand;
import fr.telsania.valocraft.social.party.PartyListener;
import fr.telsania.valocraft.social.party.PartyManager;
import fr.telsania.valocraft.social.persistence.ClanStorage;
import fr.telsania.valocraft.social.persistence.FriendsStorage;
import fr.telsania.valocraft.social.persistence.PartyStorage;
import fr.telsania.valocraft.social.persistence.SocialDatabase;
import fr.telsania.valocraft.spike.SpikeManager;
import fr.telsania.valocraft.stats.StatsManager;
import fr.telsania.valocraft.surrender.PauseManager;
import fr.telsania.valocraft.surrender.SurrenderManager;
import fr.telsania.valocraft.tablist.VCTablistManager;
import fr.telsania.valocraft.weapons.WeaponManager;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Point d'entrée principal du plugin ValoCraft.
 *
 * Lifecycle :
 *   onEnable()  → initialisation de TOUS les systèmes + scoreboard + tablist + cooldown HUD
 *   onDisable() → nettoyage propre de toutes les ressources (tâches, joueurs, entités)
 */
public class ValoCraft extends JavaPlugin {

    // ── Instance ───────────────────────────────────────────────────
    private static ValoCraft instance;

    // ── Systèmes core ──────────────────────────────────────────────
    private VCConfig           vcConfig;
    /**
     * One SmokeManager is shared by the whole plugin. It is created before registerAllAgents()
     * because three of the agents take it in their constructors.
     */
    private SmokeManager       smokeManager;
    private KillFeedManager    killFeedManager;
    private SurrenderManager   surrenderManager;
    private PauseManager       pauseManager;

    // ── Scoreboard & Tablist ───────────────────────────────────────
    private ValoScoreboardManager scoreboardManager;
    /**
     * Started in onEnable() right after construction and stopped in onDisable(), together with the
     * scoreboard.
     */
    private VCTablistManager      tablistManager;

    // ── Chat équipe ────────────────────────────────────────────────
    private TeamChatListener teamChatListener;

    // ── Cooldown HUD ───────────────────────────────────────────────
    private CooldownHUDTask     cooldownHUD;

    // ── Systèmes existants ─────────────────────────────────────────
    private AgentManager        agentManager;
    /**
     * These fields are assigned only in onEnable(). If it throws partway, the later ones stay
     * null, which is why every teardown step in onDisable() checks for null first.
     */
    private WeaponManager       weaponManager;
    private EconomyManager      economyManager;
    private GameManager         gameManager;
    private AgentSelectorGUI    agentSelectorGUI;
    private RoundMVPManager     mvpManager;
    private ArenaManager        arenaManager;
    private WeaponShopGUI       weaponShopGUI;

    // Shop unifié
    private UnifiedShopGUI      unifiedShopGUI;

    // Abilités individuelles
    private AbilityManager      abilityManager;
    private ShopItemListener    shopItemListener;
    // Skins
    private SkinManager skinManager;
    // Stats des joueurs
    private StatsManager        statsManager;

    // Spike system
    private SpikeManager        spikeManager;

    // Arena protection
    private ArenaProtectionListener arenaProtectionListener;
    /**
     * Assigned in the listener section, later than the other shop objects. It is kept in a field,
     * although no getter exposes it.
     */
    private UnifiedShopListener unifiedShopListener;

    // Anti-cheat
    private AntiCheatSystem antiCheatSystem;

    // Map System
    private MapSystem          mapSystem;

    // Système de dégâts
    private DamageSystem damageSystem;
    // Reconnexion
    private ReconnectManager reconnectManager;
    // Détecteur AFK
    private AFKDetector afkDetector;
    // Protection dégâts ability
    private AbilityProtection abilityProtection;
    // Admin commands
    private AdminCommands adminCommands;
    // Résumé de partie
    private GameSummary gameSummary;

    // Social : amis, party, clans (SQLite)
    private SocialDatabase socialDatabase;
    /**
     * Every social field is built after socialDatabase.connect(), so the storages handed to these
     * managers share one open connection.
     */
    private FriendsManager friendsManager;
    private PrivateMessage privateMessage;
    private PartyManager   partyManager;
    private ClanManager    clanManager;
    private ClanWar        clanWar;

    // ── Lifecycle ──────────────────────────────────────────────────

    @Override
    public void onEnable() {
        // Assigned before any subsystem is constructed. From here until onDisable() clears it,
        // getInstance() returns this plugin instead of null.
        instance = this;
        // getDescription().getVersion() is the version declared in plugin.yml. The same value
        // appears in the start and ready lines.
        log("ValoCraft " + getDescription().getVersion() + " - starting...");

        // Config
        saveDefaultConfig();
        // Bukkit's saveDefaultConfig() copies the bundled config.yml into the data folder only
        // when no file is there. VCConfig therefore always reads an existing file, and an admin's
        // edits are never overwritten.
        vcConfig = new VCConfig(this);

        // SmokeManager
        smokeManager = new SmokeManager(this);

        // AgentManager + agents
        agentManager = new AgentManager(this);
        // Runs after the SmokeManager and AgentManager exist. Moving it above either of them would
        // hand the agents a null reference.
        registerAllAgents();

        // Weapons + économie
        weaponManager = new WeaponManager(this);
        // The persistence object is held only by the EconomyManager, not by the plugin. Anything
        // that needs stored credits reaches it through the economy.
        CreditsPersistence creditsPersistence = new CreditsPersistence(this);
        // The economy is built before the shop, skins, abilities, stats, GameManager and clans,
        // since all of them receive it as a constructor argument.
        economyManager = new EconomyManager(this, creditsPersistence);

        // Shop
        unifiedShopGUI   = new UnifiedShopGUI(this, weaponManager, economyManager, agentManager);
        // Built here but registered as a listener only with the listeners below; until then it
        // receives no events.
        shopItemListener = new ShopItemListener(this);
        skinManager      = new SkinManager(this, economyManager);

        // Abilities system
        abilityManager = new AbilityManager(this, economyManager, agentManager);

        // Stats manager
        statsManager = new StatsManager(this, economyManager);

        // ArenaManager
        arenaManager = new ArenaManager(this);

        // GameManager
        gameManager = new GameManager(this, economyManager, weaponManager);

        // KillFeed
        killFeedManager = new KillFeedManager(this, gameManager, weaponManager, agentManager);

        // Round MVP
        mvpManager = new RoundMVPManager(this, statsManager, economyManager, gameManager);

        // Arena protection
        arenaProtectionListener = new ArenaProtectionListener(this, gameManager);
        getLogger().info("✅ Arena protection created");

        // Systèmes surrender + pause
        surrenderManager = new SurrenderManager(this, gameManager);
        // Both take the GameManager, so they come after it. The ValoCraftCommand executor receives
        // both further down.
        pauseManager     = new PauseManager(this, gameManager);

        // Spike manager
        spikeManager = new SpikeManager(this, gameManager);
        // GameManager cannot receive the SpikeManager in its constructor, because the SpikeManager
        // needs the GameManager first. This setter closes that cycle, and before it runs the
        // GameManager holds no spike manager.
        gameManager.setSpikeManager(spikeManager);
        

        // Scoreboard
        scoreboardManager = new ValoScoreboardManager(this, gameManager, agentManager, economyManager);
        // start() here is paired with stop() in onDisable(). The manager is started before the
        // command and listeners exist.
        scoreboardManager.start();

        // Tablist
        tablistManager = new VCTablistManager(this, gameManager, agentManager, economyManager, statsManager);
        tablistManager.start();

        // Chat d'équipe
        teamChatListener = new TeamChatListener(this, gameManager);

        // Cooldown HUD (ability bar)
        cooldownHUD = new CooldownHUDTask(this, agentManager, gameManager);
        // Stopped in onDisable() before agentManager.cleanup(), so the HUD task is halted before
        // the agent state it reads is cleared.
        cooldownHUD.start();

        // GUIs
        agentSelectorGUI = new AgentSelectorGUI(this, agentManager);
        // This GUI is passed both to the ValoCraftCommand executor and to the WeaponShopListener,
        // so both work on the same instance.
        weaponShopGUI    = new WeaponShopGUI(this, weaponManager, economyManager);

        // Damage system
        damageSystem = new DamageSystem(this, gameManager, weaponManager);

        // Reconnexion
        reconnectManager = new ReconnectManager(this, gameManager, agentManager);

        // AFK Detector
        afkDetector = new AFKDetector(this, gameManager);

        // Ability Protection
        abilityProtection = new AbilityProtection(this);

        // Game Summary
        gameSummary = new GameSummary(this, statsManager);

        // Admin commands
        adminCommands = new AdminCommands(this);

        // Anti-cheat
        antiCheatSystem = new AntiCheatSystem(this);
        // enable() here is matched by disable() in onDisable(), which is the second teardown step
        // after the map shutdown.
        antiCheatSystem.enable();

        // Map System
        mapSystem = new MapSystem(this);
        // Maps are loaded before MapCommands and the two map listeners that take this MapSystem
        // are created further down.
        mapSystem.loadMaps();

        // Social : amis, party, clans. The managers read the config in their constructors;
        // parties and clans saved in social.db are loaded back here, friends on each join.
        socialDatabase = new SocialDatabase(this);
        // The connection must be open before the three storages are attached and before
        // loadParties()/loadClans() read saved data back.
        socialDatabase.connect();
        friendsManager = new FriendsManager(this);
        friendsManager.setStorage(new FriendsStorage(this, socialDatabase));
        privateMessage = new PrivateMessage(this, friendsManager);
        partyManager = new PartyManager(this);
        partyManager.setStorage(new PartyStorage(this, socialDatabase));
        // Parties are loaded only after setStorage(), so the load goes through the PartyStorage
        // just attached.
        partyManager.loadParties();
        clanManager = new ClanManager(this, economyManager);
        clanManager.setStorage(new ClanStorage(this, socialDatabase));
        // Clans follow the same order as parties: storage first, then load. ClanWar is built only
        // after the clans are loaded.
        clanManager.loadClans();
        clanWar = new ClanWar(this, clanManager);
        // Like "valocraft", "abilities" and "map" below, the names "friend", "party" and "clan"
        // must be declared in plugin.yml for getCommand() to return a command.
        getCommand("friend").setExecutor(new FriendCommand(this, friendsManager, privateMessage));
        // PartyChat is created inline and held only by the PartyCommand. The same is true of
        // ClanBank and ClanChat for the ClanCommand.
        getCommand("party").setExecutor(new PartyCommand(this, partyManager, new PartyChat(this, partyManager)));
        getCommand("clan").setExecutor(new ClanCommand(this, clanManager,
                new ClanBank(this, clanManager, economyManager), new ClanChat(this, clanManager), clanWar));
        // These three social listeners go straight to the plugin manager, separately from the main
        // listener block below.
        getServer().getPluginManager().registerEvents(new FriendsListener(this, friendsManager), this);
        getServer().getPluginManager().registerEvents(new PartyListener(this, partyManager), this);
        getServer().getPluginManager().registerEvents(new ClanListener(this, clanManager), this);

        // Command
        PluginCommand cmd = getCommand("valocraft");
        // A single ValoCraftCommand object receives the agent, weapon, economy, shop, arena, game,
        // surrender and pause managers. It serves both as the executor and as the tab completer.
        ValoCraftCommand executor = new ValoCraftCommand(this, agentManager, weaponManager,
                economyManager, weaponShopGUI, arenaManager, gameManager, surrenderManager, pauseManager);
        // getCommand() returns null for a name not declared in plugin.yml; the call would then
        // throw and abort the rest of onEnable(). The same holds for "abilities" and "map".
        cmd.setExecutor(executor);
        cmd.setTabCompleter(executor);

        // Commande abilities
        getCommand("abilities").setExecutor(
                new AbilityCommand(this, abilityManager));

        // Commandes map
        MapCommands mapCmd = new MapCommands(this, mapSystem);
        // MapCommands also does both jobs, so command handling and tab completion for /map share
        // one object.
        getCommand("map").setExecutor(mapCmd);
        getCommand("map").setTabCompleter(mapCmd);

        // Listeners
        PluginManager pm = getServer().getPluginManager();
        // The plugin manager is fetched once and reused for every registerEvents call that
        // follows.
        pm.registerEvents(new AgentSelectorListener(this, agentManager, agentSelectorGUI), this);
        pm.registerEvents(new ResourcePackListener(this), this);
        // The UnifiedShopGUI built at the start of onEnable() is passed here, so the listener
        // handles clicks on the inventories that GUI produces.
        unifiedShopListener = new UnifiedShopListener(this, weaponManager, economyManager, agentManager, abilityManager, unifiedShopGUI);
        pm.registerEvents(unifiedShopListener, this);
        getLogger().info("✅ Unified shop listener registered");
        pm.registerEvents(new AbilityMenuListener(this, abilityManager), this);
        getLogger().info("✅ Ability menu listener registered");
        // Same instance created with the shop above, so the field and the registered listener are
        // one object.
        pm.registerEvents(shopItemListener, this);
        getLogger().info("✅ Shop item listener registered");
        pm.registerEvents(new WeaponShopListener(this, weaponManager, economyManager, weaponShopGUI), this);
        // SkinManager is registered directly, so the manager object is itself the event listener.
        pm.registerEvents(skinManager, this);
        // LocalizedDamageListener and GlobalChatListener register themselves in their constructors.
        new LocalizedDamageListener(this, weaponManager, gameManager);
        // No reference to either self-registering listener is kept, and neither can be reached
        // through a getter.
        new GlobalChatListener(this);
        pm.registerEvents(new GameListener(this, gameManager), this);
        pm.registerEvents(arenaProtectionListener, this);
        getLogger().info("✅ Arena protection listener registered");
        pm.registerEvents(new MapProtectionListener(mapSystem, gameManager), this);
        pm.registerEvents(new BarrierListener(mapSystem, gameManager, this), this);
        getLogger().info("✅ Map system listeners registered");

        // PlaceholderAPI
        try {
            // Registration happens only when PlaceholderAPI is loaded. The catch turns any
            // exception into a log line, so onEnable() still reaches the ready message.
            if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
                new VCPlaceholders(this).register();
                log("[PlaceholderAPI] Placeholders registered.");
            }
        } catch (Exception e) {
            log("[PlaceholderAPI] Error while registering: " + e.getMessage());
        }

        // This line appears only if nothing above threw. A missing "ready" line after "starting"
        // shows that enabling stopped partway.
        log("ValoCraft " + getDescription().getVersion() + " - ready !");
    }

    /**
     * Teardown runs the map, anti-cheat and display tasks first, then clears game, economy and
     * stats state, then the social layer. An active game is force-stopped last.
     */
    @Override
    public void onDisable() {
        // Map
        if (mapSystem != null) mapSystem.shutdown();

        // Anti-cheat
        if (antiCheatSystem != null) antiCheatSystem.disable();

        // Scoreboard / Tablist
        if (scoreboardManager != null) scoreboardManager.stop();
        // Both display tasks are stopped before the managers they read from are cleared further
        // down.
        if (tablistManager != null)    tablistManager.stop();

        // Cooldown HUD (et les barres des agents)
        if (cooldownHUD != null) cooldownHUD.stop();
        // The agent cleanup follows the HUD stop, which matches the order described for the
        // cooldown HUD field.
        if (agentManager != null) agentManager.cleanup();

        // Fumigènes
        if (smokeManager != null) smokeManager.clearAll();

        // KillFeed
        if (killFeedManager != null) killFeedManager.clear();

        // Économie
        if (economyManager != null) economyManager.cleanup();

        // Arenas
        if (arenaManager != null) arenaManager.cleanup();

        // Stats
        if (statsManager != null) statsManager.clear();

        // Bombe (tâches)
        if (spikeManager != null) spikeManager.cancelAllTasks();

        // Round manager (tâches)
        if (gameManager != null && gameManager.getRoundManager() != null) {
            // getRoundManager() is checked for null on its own, because the GameManager can exist
            // without a round manager.
            gameManager.getRoundManager().stop();
        }

        // AFK detector
        if (afkDetector != null) afkDetector.stop();

        // Reconnexion
        if (reconnectManager != null) reconnectManager.clear();

        // Ability protection
        if (abilityProtection != null) abilityProtection.clear();

        // Social (everything is already saved on each change; the database is closed last)
        if (friendsManager != null) friendsManager.cleanup();
        // The social managers are cleaned in the order friends, private messages, party, clan war,
        // clan.
        if (privateMessage != null) privateMessage.cleanup();
        if (partyManager != null)   partyManager.cleanup();
        if (clanWar != null)        clanWar.cleanup();
        if (clanManager != null)    clanManager.cleanup();
        // The database is closed only after all five social objects above have run their cleanup.
        if (socialDatabase != null) socialDatabase.close();

        // Game state force stop si actif
        if (gameManager != null && gameManager.getState().isActive()) {
            // forceStop() is called only when getState().isActive() is true. It runs after every
            // task stop and after the social database has closed.
            gameManager.forceStop();
        }

        // After this, getInstance() returns null until the next onEnable() assigns it again.
        instance = null;
        // This goes through the same log helper as the start message, so it appears under the
        // plugin's logger.
        log("[ValoCraft] Disabled cleanly.");
    }

    // ── Enregistrement des agents ──────────────────────────────────

    private void registerAllAgents() {
        // Six agents are registered, each constructed once. Only Jett, Omen and Breach receive the
        // shared SmokeManager.
        agentManager.register(new JettAgent(this, smokeManager));
        agentManager.register(new OmenAgent(this, smokeManager));
        agentManager.register(new BreachAgent(this, smokeManager));
        agentManager.register(new SageAgent(this));
        agentManager.register(new ReynaAgent(this));
        agentManager.register(new SovaAgent(this));
    }

    // ── Getters ────────────────────────────────────────────────────

    public static ValoCraft getInstance()                    { return instance; }
    /**
     * Each getter returns the field as it stands, so it is null if called before onEnable()
     * reached the matching assignment. Only some fields have a getter.
     */
    public AgentManager           getAgentManager()          { return agentManager; }
    public EconomyManager         getEconomyManager()        { return economyManager; }
    public WeaponManager          getWeaponManager()         { return weaponManager; }
    public GameManager            getGameManager()           { return gameManager; }
    public RoundMVPManager        getMvpManager()            { return mvpManager; }
    public PauseManager           getPauseManager()          { return pauseManager; }
    public AdminCommands          getAdminCommands()         { return adminCommands; }
    public AgentSelectorGUI getAgentSelectorGUI() { return agentSelectorGUI; }
    public VCConfig               getVCConfig()              { return vcConfig; }
    public StatsManager           getStatsManager()          { return statsManager; }
    public AbilityProtection getAbilityProtection() { return abilityProtection; }
    public SpikeManager           getSpikeManager()          { return spikeManager; }
    public TeamChatListener       getTeamChatListener()      { return teamChatListener; }
    public UnifiedShopGUI         getUnifiedShopGUI() { return unifiedShopGUI; }
    public AbilityManager         getAbilityManager()        { return abilityManager; }
    public SkinManager getSkinManager() { return skinManager; }

    /**
     * A thin wrapper over getLogger().info(). It is used for the version, PlaceholderAPI and
     * shutdown messages.
     */
    private void log(String msg) { getLogger().info(msg); }
    public KillFeedManager     getKillFeedManager()   { return killFeedManager; }
/**
 * Returns the GameSummary built from the StatsManager in onEnable().
 */
public GameSummary         getGameSummary()        { return gameSummary; }
    }
