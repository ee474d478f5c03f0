package fr.telsania.valocraft.game;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.stats.PlayerStats;
import fr.telsania.valocraft.stats.StatsManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Affiche un résumé animé en fin de match :
 *   1. Vainqueur
 *   2. MVP (le plus de kills)
 *   3. Classement complet des joueurs avec noms + K / A / D / KDA
 */
public class GameSummary {
    private final ValoCraft plugin;
    private final StatsManager statsManager;

    public GameSummary(ValoCraft plugin, StatsManager statsManager) {
        this.plugin       = plugin;
        this.statsManager = statsManager;
    }

    /**
     * Affiche le résumé dans le chat de tous les joueurs de la partie.
     * Appelé depuis GameManager.endGame().
     *
     * @param gm     Le GameManager pour accéder aux scores et aux joueurs
     * @param winner L'équipe gagnante
     */
    public void display(GameManager gm, Team winner) {
        // The player list and their teams are copied when display is called, because the
        // animation runs on later ticks after endGame has cleared teamMap.
        List<Player> allPlayers = new ArrayList<>(gm.getAllPlayers());
        if (allPlayers.isEmpty()) return;
        Map<UUID, Team> teams = new HashMap<>();
        for (Player p : allPlayers) teams.put(p.getUniqueId(), gm.getPlayerTeam(p));

        // Classement trié par kills décroissant
        List<PlayerStats> sorted = new ArrayList<>(statsManager.getAllStats());
        // List.sort is stable, so players tied on kills keep the order of getAllStats, and the
        // first of them is MVP.
        sorted.sort(Comparator.comparingInt(PlayerStats::getKills).reversed());

        // Scores are captured now, so the animation shows the final score even if scores change
        // later.
        int atkScore = gm.getScore(Team.ATTACKER);
        int defScore = gm.getScore(Team.DEFENDER);

        PlayerStats mvp = sorted.isEmpty() ? null : sorted.get(0);

        // ── Séquence animée (une étape toutes les 15 ticks via runTaskTimer) ──
        new BukkitRunnable() {
            // Step 0 shows the winner, 1 the MVP, 2 the header, and each step from 3 shows row
            // step - 3. With N rows, the task cancels at step N + 3.
            int step = 0;

            @Override
            public void run() {
                switch (step) {

                    // ── 1. Vainqueur ─────────────────────────────────
                    case 0:
                        for (Player p : allPlayers) {
                            p.sendMessage("");
                            p.sendMessage("§8§m==============================");
                            p.sendMessage("  §e§l  MATCH OVER !");
                            p.sendMessage("  §7Winner : "
                                + winner.getColor() + "§l" + winner.getDisplayName());
                            p.sendMessage("  §7Score : §c" + atkScore + " §8- §9" + defScore);
                            p.sendMessage("§8§m==============================");
                            p.playSound(p.getLocation(),
                                Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.8f, 1.0f);
                        }
                        break;

                    // ── 2. MVP ───────────────────────────────────────
                    case 1:
                        // With no stats, this step sends nothing but still uses its 0.75 s slot.
                        if (mvp != null) {
                            for (Player p : allPlayers) {
                                p.sendMessage("  §e§l🏆 MVP : §f" + mvp.getPlayerName()
                                    + " §8-- §c" + mvp.getKills() + "K"
                                    + " §9" + mvp.getAssists() + "A"
                                    + " §8" + mvp.getDeaths() + "D"
                                    + "  §7KDA §e" + mvp.getKDA());
                                p.sendMessage("§8§m==============================");
                            }
                        }
                        break;

                    // ── 3. En-tête classement ────────────────────────
                    case 2:
                        for (Player p : allPlayers) {
                            p.sendMessage("  §7LEADERBOARD :");
                        }
                        break;

                    // ── 4..n. Une ligne par joueur ───────────────────
                    default:
                        int idx = step - 3;
                        if (idx >= sorted.size()) {
                            // Fin du classement
                            for (Player p : allPlayers) {
                                p.sendMessage("§8§m==============================");
                                p.sendMessage("");
                            }
                            cancel();
                            return;
                        }
                        PlayerStats s = sorted.get(idx);
                        // A player who was not in the match at its end gets no team tag.
                        Team sTeam = teams.get(s.getPlayerId());
                        String teamTag = sTeam != null
                            ? " " + sTeam.getColor() + "[" + sTeam.getDisplayName() + "§r"
                              + sTeam.getColor() + "]" : "";

                        for (Player p : allPlayers) {
                            p.sendMessage(
                                "  §7" + (idx + 1) + ". §f" + s.getPlayerName()
                                + teamTag
                                + "  §c" + s.getKills() + "K"
                                + "  §9" + s.getAssists() + "A"
                                + "  §8" + s.getDeaths() + "D"
                                + "  §7KDA §e" + s.getKDA()
                            );
                        }
                        break;
                }
                step++;
            }
        }.runTaskTimer(plugin, 20L, 15L); // 1s d'avance, puis 0.75s entre chaque ligne
    }
}
