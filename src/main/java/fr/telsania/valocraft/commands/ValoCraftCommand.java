/*
 * Handles the /vc player command and its tab completion for a Bukkit plugin. onCommand turns away
 * non-players and anyone without valocraft.use, then switches on the lower-cased first argument.
 * Each branch either answers directly or hands off to the managers given to the constructor or
 * fetched from the plugin. Arena administration and match starting live in handleArene and
 * handleStart, which read further positions of the same argument array. parseTeam and autoTeam
 * turn a team word, or the current team sizes, into a Team for join, team and forced starts.
 * onTabComplete follows the same subcommand tree by argument count.
 */
package fr.telsania.valocraft.commands;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.agents.Agent;
import fr.telsania.valocraft.agents.AgentManager;
import fr.telsania.valocraft.arena.Arena;
import fr.telsania.valocraft.arena.ArenaManager;
import fr.telsania.valocraft.economy.EconomyManager;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.GameState;
import fr.telsania.valocraft.game.Team;
import fr.telsania.valocraft.gui.WeaponShopGUI;
import fr.telsania.valocraft.stats.PlayerStats;
import fr.telsania.valocraft.surrender.PauseManager;
import fr.telsania.valocraft.surrender.SurrenderManager;
import fr.telsania.valocraft.weapons.Weapon;
import fr.telsania.valocraft.weapons.WeaponManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Registered as both executor and tab completer, so one instance serves the command and its
 * suggestions with the same managers.
 */
public class ValoCraftCommand implements CommandExecutor, TabCompleter {

    /**
     * Used for lookups the constructor does not receive: skin manager, agent selector GUI, config,
     * team chat, stats, admin commands and the server.
     */
    private final ValoCraft      plugin;
    private final AgentManager   agentManager;
    private final WeaponManager  weaponManager;
    private final EconomyManager economyManager;
    private final WeaponShopGUI  weaponShopGUI;
    private final ArenaManager   arenaManager;
    private final GameManager    gameManager;
    /**
     * Receives both the starting of a surrender vote and each later yes/no vote from the
     * "surrender"/"ff" branch.
     */
    private final SurrenderManager surrenderManager;
    private final PauseManager   pauseManager;

    /**
     * Only stores the references; no manager is called here, so construction order among the
     * managers does not matter to this class.
     */
    public ValoCraftCommand(ValoCraft plugin, AgentManager agentManager,
                            WeaponManager weaponManager, EconomyManager economyManager,
                            WeaponShopGUI weaponShopGUI, ArenaManager arenaManager,
                            GameManager gameManager, SurrenderManager surrenderManager,
                            PauseManager pauseManager) {
        this.plugin           = plugin;
        this.agentManager     = agentManager;
        this.weaponManager    = weaponManager;
        this.economyManager   = economyManager;
        this.weaponShopGUI    = weaponShopGUI;
        this.arenaManager     = arenaManager;
        this.gameManager      = gameManager;
        this.surrenderManager = surrenderManager;
        this.pauseManager     = pauseManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The pattern binds player, which every branch below needs, so console and command blocks
        // stop here.
        if(!(sender instanceof Player player)) {
            sender.sendMessage("§cPlayers only.");
            return true;
        }

        if(!player.hasPermission("valocraft.use")) {
            player.sendMessage("§cPermission denied.");
            return true;
        }

        // A bare "/vc" shows help rather than falling through to the unknown-command reply, which
        // would fail on args[0] anyway.
        if(args.length == 0) { sendHelp(player); return true; }

        // Lower-casing makes subcommands case-insensitive, e.g. "/vc SHOP" opens the shop; later
        // arguments keep their case unless a branch lowers them.
        switch(args[0].toLowerCase()) {

            case "help" -> sendHelp(player);

            case "version", "ver" -> {
                player.sendMessage("");
                player.sendMessage("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
                player.sendMessage("§6§l║     §bVALOCRAFT§6     ║");
                player.sendMessage("\u00a76\u00a7l\u2560\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2563");
                player.sendMessage("§6§l║ §fVersion: §a1.4.0§6       ║");
                player.sendMessage("§6§l║ §fAuthor:  §edev_example§6         ║");
                player.sendMessage("§6§l║ §fStatus:  §a✓ Operational§6  ║");
                player.sendMessage("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
                player.sendMessage("");
                player.sendMessage("§7Valorant plugin for Minecraft - §b100% Functional");
                player.sendMessage("§7Use §e/vc help §7to see all commands.");
            }

            case "shop", "buy" -> weaponShopGUI.open(player);

            case "skins" -> plugin.getSkinManager().openSkinShop(player);

            case "credits", "cr" -> {
                // Shows the balance against the configured ceiling, e.g. 3900 / 9000, then the bar
                // from the economy manager.
                player.sendMessage("§6💰 Credits : §e§l"
                        + economyManager.getCredits(player)
                        + " §8/ " + plugin.getVCConfig().getMaxCredits());
                economyManager.sendCreditBar(player);
            }

            // ── Agent selector ───────────────────────────────────
            case "agent-selector", "menu", "gui" -> {
                // Without valocraft.agent.select the branch does nothing and sends no reply.
                if(player.hasPermission("valocraft.agent.select")) {
                    plugin.getAgentSelectorGUI().open(player);
                }
            }

            // ── Sélection directe par nom ────────────────────────
            case "agent" -> {
                if(args.length < 2) {
                    player.sendMessage("§cUsage: /vc agent <name>");
                    return true;
                }
                // Autorisé uniquement pendant la phase de sélection
                GameManager gm = plugin.getGameManager();
                // Selection is refused in every non-WAITING state, IDLE included; only when there
                // is no game manager at all is it allowed outside a match.
                if(gm != null && gm.getState() != GameState.WAITING) {
                    player.sendMessage("§c❌ Agent selection is only available during the selection phase !");
                    return true;
                }
                agentManager.selectAgentByName(player, args[1]);
                // Comme dans le menu : le dernier choix lance la partie
                if(gm != null && gm.getState() == GameState.WAITING && gm.allPlayersHaveAgents()) {
                    gm.startGame(gm.getActiveArena(), gm.getAllPlayers());
                }
            }

            case "info" -> {
                Agent agent = agentManager.getSelectedAgent(player);
                if(agent == null) { player.sendMessage("§7No agent selected."); return true; }
                player.sendMessage("§7Agent : §b§l" + agent.getName()
                        + " §8-- " + agent.getRole());
            }

            // ── Arene ────────────────────────────────────────────
            case "arene", "arena" -> handleArene(player, args);

            // ── Game ─────────────────────────────────────────────
            case "start" -> {
                if(!player.hasPermission("valocraft.admin")) { player.sendMessage("§cAdmin."); return true; }
                handleStart(player, args, false);
            }
            case "forcestart" -> {
                if(!player.hasPermission("valocraft.admin")) { player.sendMessage("§cAdmin."); return true; }
                handleStart(player, args, true);
            }
            case "stop" -> {
                if(!player.hasPermission("valocraft.admin")) { player.sendMessage("§cAdmin."); return true; }
                // Only IDLE counts as "no match"; WAITING or any running state is ended by
                // forceStop.
                if(gameManager.getState() == GameState.IDLE) {
                    player.sendMessage("§cNo match."); return true;
                }
                gameManager.forceStop();
            }
            case "join" -> {
                // With no team word the smaller side is chosen; a word parseTeam does not know
                // yields SPECTATOR, so "/vc join xyz" joins as a spectator.
                Team team = args.length >= 2 ? parseTeam(args[1]) : autoTeam();
                gameManager.addPlayer(player, team);
            }
            case "team" -> {
                if(args.length < 2) { player.sendMessage("§cUsage: /vc team <atk|def>"); return true; }
                Team t = parseTeam(args[1]);
                // Unlike join, this branch refuses the SPECTATOR fallback, so only attacker or
                // defender words are accepted.
                if(t == Team.SPECTATOR) { player.sendMessage("§cInvalid team."); return true; }
                gameManager.addPlayer(player, t);
            }

            // ── Surrender ────────────────────────────────────────
            case "surrender", "ff" -> {
                if(!player.hasPermission("valocraft.surrender")) {
                    player.sendMessage("§cPermission denied."); return true;
                }
                // With a second argument this is a vote, otherwise it opens a new vote.
                if(args.length >= 2) {
                    // Only "yes" or "oui" count as yes in any case; any other word, such as "no"
                    // or a typo, is a no vote.
                    boolean yes = args[1].equalsIgnoreCase("yes")
                            || args[1].equalsIgnoreCase("oui");
                    surrenderManager.vote(player, yes);
                } else {
                    surrenderManager.startVote(player);
                    player.sendMessage("§7Type §e/vc surrender yes §7or §e/vc surrender no");
                }
            }

            // ── Pause / Resume ────────────────────────────────────
            case "pause" -> {
                if(!player.hasPermission("valocraft.admin")) {
                    player.sendMessage("§cAdmin."); return true;
                }
                // Joins every word after "pause" with single spaces, e.g. "/vc pause lag spike"
                // gives "lag spike"; with no words the fixed default reason is used.
                String reason = args.length >= 2
                        ? String.join(" ", Arrays.copyOfRange(args, 1, args.length))
                        : "Pause administrative";
                pauseManager.pause(player, reason);
            }
            case "resume", "unpause" -> {
                if(!player.hasPermission("valocraft.admin")) {
                    player.sendMessage("§cAdmin."); return true;
                }
                pauseManager.resume(player);
            }

            // ── Team Chat ────────────────────────────────────────
            case "tc", "team-chat" -> {
                if(args.length < 2) {
                    player.sendMessage("§cUsage: /vc tc <message>"); return true;
                }
                // Rebuilds the message from all remaining arguments, so "/vc tc push B now" sends
                // "push B now".
                String msg = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                plugin.getTeamChatListener().sendTeamMessage(player, msg);
            }

            // ── Stats ────────────────────────────────────────────
            case "stats" -> {
                // Without a name the sender's own stats are shown; Bukkit's getPlayer(String)
                // looks only among online players and returns null when none matches.
                Player target = args.length >= 2
                        ? plugin.getServer().getPlayer(args[1]) : player;
                if(target == null) { player.sendMessage("§cPlayer not found."); return true; }
                PlayerStats stats = plugin.getStatsManager().getStats(target);
                if(stats == null) {
                    player.sendMessage("§7No stats for §e" + target.getName()); return true;
                }
                player.sendMessage("§8§m-- §eStats §f" + target.getName() + " §8§m--");
                // KDA comes from PlayerStats as computed there; this line only formats the four
                // values.
                player.sendMessage("§cKills §f" + stats.getKills()
                        + "  §9Assists §f" + stats.getAssists()
                        + "  §8Deaths §f" + stats.getDeaths()
                        + "  §eKDA §f" + stats.getKDA());
            }

            // ── Give ─────────────────────────────────────────────
            case "give" -> {
                if(!player.hasPermission("valocraft.admin")) {
                    player.sendMessage("§cAdmin."); return true;
                }
                if(args.length < 3) {
                    player.sendMessage("§cUsage: /vc give <player> <weapon>"); return true;
                }
                Player target = plugin.getServer().getPlayer(args[1]);
                if(target == null) { player.sendMessage("§cPlayer not found."); return true; }
                // Looked up by the raw third argument; the tab completer offers weapon ids for
                // this slot.
                Weapon w = weaponManager.getWeapon(args[2]);
                if(w == null) { player.sendMessage("§cUnknown weapon."); return true; }
                weaponManager.giveWeapon(target, w);
                player.sendMessage("§a✔ " + w.getDisplayName() + " -> " + target.getName());
            }

            // ── Credits admin ────────────────────────────────────
            case "addcredits" -> {
                if(!player.hasPermission("valocraft.admin")) {
                    player.sendMessage("§cAdmin."); return true;
                }
                // Missing arguments or an unknown target end the branch silently; only a
                // non-numeric amount gets a reply.
                if(args.length < 3) return true;
                Player target = plugin.getServer().getPlayer(args[1]);
                if(target == null) return true;
                // Integer.parseInt accepts a sign, so "-500" is passed on as a negative amount;
                // digits beyond int range throw and give the same invalid-number reply.
                try { economyManager.addCredits(target, Integer.parseInt(args[2])); }
                catch(NumberFormatException e) { player.sendMessage("§cInvalid number."); }
            }
            case "setcredits" -> {
                if(!player.hasPermission("valocraft.admin")) {
                    player.sendMessage("§cAdmin."); return true;
                }
                if(args.length < 3) return true;
                Player target = plugin.getServer().getPlayer(args[1]);
                if(target == null) return true;
                // Same parsing as addcredits, but the value replaces the balance instead of being
                // added.
                try { economyManager.setCredits(target, Integer.parseInt(args[2])); }
                catch(NumberFormatException e) { player.sendMessage("§cInvalid number."); }
            }

            // ── /vc admin <sub> : AdminCommands lit args[1] ──────
            case "admin" -> plugin.getAdminCommands().onCommand(player, cmd, label, args);

            // ── Reload ───────────────────────────────────────────
            case "reload" -> {
                if(!player.hasPermission("valocraft.admin")) {
                    player.sendMessage("§cAdmin."); return true;
                }
                // Reloads only the config object this class reads through; managers that copied
                // values earlier are not touched here.
                plugin.getVCConfig().reload();
                player.sendMessage("§a✔ config.yml reloaded !");
            }

            default -> player.sendMessage("§cUnknown command. §7/vc help");
        }
        return true;
    }

    // ── Arene ────────────────────────────────────────────────────
    private void handleArene(Player player, String[] args) {
        // Every arena action, including list and info, needs valocraft.admin.
        if(!player.hasPermission("valocraft.admin")) {
            player.sendMessage("§cAdmin."); return;
        }
        if(args.length < 2) {
            player.sendMessage("§cUsage: /vc arene <create|list|info|setattaquespawn|setdefancespawn|setzone|delete>");
            return;
        }
        // An unknown action falls out of the switch with no reply, as does a missing name for
        // delete, info, the spawn setters and clearspawns.
        switch(args[1].toLowerCase()) {
            case "create" -> {
                if(args.length < 3) { player.sendMessage("§cUsage: /vc arene create <name>"); return; }
                // Reports success without checking the result, so the message is sent even if
                // createArena rejects the name.
                arenaManager.createArena(args[2]);
                player.sendMessage("§a✔ Arena §e" + args[2] + " §acreated !");
            }
            case "delete" -> {
                if(args.length < 3) return;
                arenaManager.deleteArena(args[2]);
                player.sendMessage("§a✔ Arena §e" + args[2] + " §adeleted.");
            }
            case "list" -> {
                player.sendMessage("§8§m-- §eArenas §8§m--");
                arenaManager.getAllArenas().forEach(a ->
                        player.sendMessage("  " + a.toListLine()));
            }
            case "info" -> {
                if(args.length < 3) return;
                Arena a = arenaManager.getArena(args[2]);
                if(a == null) { player.sendMessage("§cArena not found."); return; }
                a.getDescription().forEach(player::sendMessage);
            }
            case "setattaquespawn" -> {
                if(args.length < 3) return;
                Arena a = arenaManager.getArena(args[2]);
                if(a == null) { player.sendMessage("§cArena not found."); return; }
                // Spawns stack: each call appends the player's current location, and the reply
                // counts them, e.g. a third call prints "#3".
                a.addAttackerSpawn(player.getLocation());
                // Saved right after each change so new spawns survive a restart without a separate
                // save command.
                arenaManager.saveToFile();
                player.sendMessage("§a✔ Spawn ATK #" + a.getAttackerSpawns().size() + " added !");
            }
            // Both spellings are accepted; tab completion suggests only the first.
            case "setdefancespawn", "setdefensespawn" -> {
                if(args.length < 3) return;
                Arena a = arenaManager.getArena(args[2]);
                if(a == null) { player.sendMessage("§cArena not found."); return; }
                a.addDefenderSpawn(player.getLocation());
                arenaManager.saveToFile();
                player.sendMessage("§a✔ Spawn DEF #" + a.getDefenderSpawns().size() + " added !");
            }
            case "clearspawns" -> {
                if(args.length < 3) return;
                Arena a = arenaManager.getArena(args[2]);
                // An unknown arena ends silently here, unlike the other lookups in this switch.
                if(a == null) return;
                // Attacker and defender lists are always cleared together, then saved.
                a.clearAttackerSpawns(); a.clearDefenderSpawns();
                arenaManager.saveToFile();
                player.sendMessage("§a✔ Spawns cleared.");
            }
            case "setzone" -> {
                if(args.length < 4) {
                    player.sendMessage("§cUsage: /vc arene setzone <name> <1|2|3>"); return;
                }
                Arena a = arenaManager.getArena(args[2]);
                if(a == null) { player.sendMessage("§cArena not found."); return; }
                int zone;
                // The typed zone is 1-based and stored 0-based: "1" becomes 0, "3" becomes 2.
                try { zone = Integer.parseInt(args[3]) - 1; }
                catch(NumberFormatException e) { player.sendMessage("§cInvalid number."); return; }
                // The zone is taken from where the player stands; no range check is made in this
                // method.
                arenaManager.setZoneAtPlayer(player, a, zone);
            }
        }
    }

    // ── Start ────────────────────────────────────────────────────
    // Flux : /vc start [arena] -> crée le match avec l'arène choisie,
    //        puis le lance si tous les joueurs ont un agent
    private void handleStart(Player player, String[] args, boolean force) {
        // A named arena must exist; with no name, the first arena in getAllArenas order whose
        // isReady is true is used.
        Arena arena = null;
        if(args.length >= 2) {
            arena = arenaManager.getArena(args[1]);
            if(arena == null) {
                player.sendMessage("§cArena §e" + args[1] + " §cnot found."); return;
            }
        } else {
            // Prend la première arène ready, pas l'active
            arena = arenaManager.getAllArenas().stream()
                    .filter(Arena::isReady).findFirst().orElse(null);
            if(arena == null) {
                player.sendMessage("§cNo ready arena."); return;
            }
        }
        // Étape 1 : Crée le match IDLE -> WAITING
        if(gameManager.getState() == GameState.IDLE
                || gameManager.getState() == GameState.WAITING) {
            gameManager.createGame(arena, player);
        }

        // Étape 2 : en forcestart, ajoute les joueurs en ligne restants
        if(force) {
            // Checked before any online player is added, so players already in the match must all
            // have agents first.
            if(!gameManager.allPlayersHaveAgents()) {
                player.sendMessage("§c❌ All players must choose an agent before force-starting !");
                return;
            }
            // Adds each online player not yet in the match, balancing teams one by one through
            // autoTeam; the first player without an agent aborts the loop, and players added
            // before that player stay added.
            for(Player p : plugin.getServer().getOnlinePlayers()) {
                if(!gameManager.isInGame(p)) {
                    if(plugin.getAgentManager().getSelectedAgent(p) == null) {
                        player.sendMessage("§c❌ Player §e" + p.getName() + " §chasn't chosen an agent !");
                        return;
                    }
                    gameManager.addPlayer(p, autoTeam());
                }
            }
        }

        // Étape 3 : Auto-advance si tous ont un agent
        if(gameManager.getState() == GameState.WAITING
                && gameManager.allPlayersHaveAgents()) {
            gameManager.startGame(arena, gameManager.getAllPlayers());
        } else if(force) {
            // Force-start : lance sur l'arène active
            Arena activeArena = arenaManager.getActiveArena();
            List<Player> allPlayers = gameManager.getAllPlayers();
            if(activeArena != null && !allPlayers.isEmpty()) {
                gameManager.startGame(activeArena, allPlayers);
            }
        }
    }

    /**
     * Accepts French and short forms in any case; anything else maps to SPECTATOR, which callers
     * may accept or refuse.
     */
    private Team parseTeam(String s) {
        return switch(s.toLowerCase()) {
            case "atk", "attaque", "attaquant" -> Team.ATTACKER;
            case "def", "defense", "defenseur" -> Team.DEFENDER;
            default -> Team.SPECTATOR;
        };
    }

    /**
     * Ties go to attackers: 2 vs 2 gives ATTACKER, 3 vs 2 gives DEFENDER, so alternate calls fill
     * both sides evenly.
     */
    private Team autoTeam() {
        long atk = gameManager.getTeamPlayers(Team.ATTACKER).size();
        long def = gameManager.getTeamPlayers(Team.DEFENDER).size();
        return atk <= def ? Team.ATTACKER : Team.DEFENDER;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd,
                                      String alias, String[] args) {
        // First slot: subcommands filtered by prefix, e.g. "s" gives shop, stats, surrender, plus
        // start, stop and setcredits for admins; the admin list is added only with
        // valocraft.admin.
        if(args.length == 1) {
            List<String> subs = new ArrayList<>(List.of(
                    "help","shop","credits","agent","agent-selector",
                    "join","team","info","stats","surrender","tc"));
            if(sender.hasPermission("valocraft.admin"))
                subs.addAll(List.of("arene","start","forcestart","stop",
                        "pause","resume","reload","give","addcredits","setcredits"));
            return subs.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        if(args.length == 2) {
            // Second slot depends on the subcommand; agent names and player names are matched
            // against the lower-cased input, while arena actions, arena names, teams and votes are
            // matched against the input as typed.
            return switch(args[0].toLowerCase()) {
                case "agent" -> agentManager.getRegisteredAgentNames().stream()
                        .filter(n -> n.startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
                case "arene" -> List.of("create","delete","list","info",
                                "setattaquespawn","setdefancespawn","clearspawns","setzone")
                        .stream().filter(s -> s.startsWith(args[1]))
                        .collect(Collectors.toList());
                case "start","forcestart" -> arenaManager.getAllArenas().stream()
                        .map(Arena::getName).filter(n -> n.startsWith(args[1]))
                        .collect(Collectors.toList());
                case "join","team" -> List.of("atk","def").stream()
                        .filter(s -> s.startsWith(args[1])).collect(Collectors.toList());
                case "surrender" -> List.of("yes","no").stream()
                        .filter(s -> s.startsWith(args[1])).collect(Collectors.toList());
                // Online player names are compared with both sides lower-cased, so "ste" and "Ste"
                // both match a player named "Steve".
                case "stats","give","addcredits","setcredits" ->
                        plugin.getServer().getOnlinePlayers().stream()
                                .map(Player::getName)
                                .filter(n -> n.toLowerCase().startsWith(args[1].toLowerCase()))
                                .collect(Collectors.toList());
                default -> List.of();
            };
        }
        if(args.length == 3) {
            // Third slot: arena names after an arena action that takes one, or weapon ids after
            // "give <player>".
            if(args[0].equalsIgnoreCase("arene")
                    && List.of("info","setattaquespawn","setdefancespawn","clearspawns",
                    "setzone","delete").contains(args[1].toLowerCase()))
                return arenaManager.getAllArenas().stream()
                        .map(Arena::getName)
                        .filter(n -> n.startsWith(args[2]))
                        .collect(Collectors.toList());
            if(args[0].equalsIgnoreCase("give"))
                return weaponManager.getAllWeapons().stream()
                        .map(Weapon::getId)
                        .filter(id -> id.startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
        }
        // Fourth slot of "arene setzone <name>" offers the three 1-based zone numbers that
        // handleArene converts to 0-based.
        if(args.length == 4
                && args[0].equalsIgnoreCase("arene")
                && args[1].equalsIgnoreCase("setzone"))
            return List.of("1","2","3");
        return List.of();
    }

    /**
     * Player lines are always sent; the admin block is added only when the reader has
     * valocraft.admin, matching the checks in onCommand.
     */
    private void sendHelp(Player p) {
        p.sendMessage("§8§m---- §c§lVALOCRAFT §8§m------------");
        p.sendMessage("§e/vc shop               §7-> Weapon shop");
        p.sendMessage("§e/vc credits            §7-> Your credits");
        p.sendMessage("§e/vc agent-selector     §7-> Choose agent");
        p.sendMessage("§e/vc join [atk|def]     §7-> Join");
        p.sendMessage("§e/vc surrender [yes|no] §7-> Surrender vote");
        p.sendMessage("§e/vc tc <message>       §7-> Team chat");
        p.sendMessage("§e/vc stats [player]     §7-> K/D/A stats");
        if(p.hasPermission("valocraft.admin")) {
            p.sendMessage("§8-- Admin --");
            p.sendMessage("§e/vc arene create <name>            §7-> Arena");
            p.sendMessage("§e/vc start [arene] / forcestart   §7-> Start");
            p.sendMessage("§e/vc stop / pause / resume        §7-> Control");
            p.sendMessage("§e/vc reload                       §7-> Reload config");
        }
        p.sendMessage("§8§m------------------------------");
    }
}
