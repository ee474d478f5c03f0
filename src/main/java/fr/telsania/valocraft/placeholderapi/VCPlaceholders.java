/*
 * Supplies PlaceholderAPI values under the "valocraft" identifier by reading live state from the
 * plugin's managers on each request. onPlaceholderRequest lowercases the parameter and switches on
 * it. Most game cases first check that a GameManager exists and that the player is in a match, and
 * return a neutral default otherwise. Only then do they read kills, scores, round, timer or spike
 * data. Nothing is cached, so each value reflects the moment it is requested.
 */
package fr.telsania.valocraft.placeholderapi;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.agents.Agent;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.Team;
import fr.telsania.valocraft.spike.SpikeManager;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.entity.Player;

/**
 * Placeholders PlaceholderAPI pour ValoCraft.
 *
 * %valocraft_credits%   → crédits du joueur
 * %valocraft_agent%     → agent sélectionné
 * %valocraft_team%      → équipe en jeu
 * %valocraft_team_color%→ code couleur de l'équipe
 * %valocraft_kills%     → kills de la partie en cours
 * %valocraft_deaths%    → morts de la partie en cours
 * %valocraft_assists%   → assistances de la partie en cours
 * %valocraft_kda%       → KDA du joueur en jeu
 * %valocraft_round_kills%→ kills du round en cours
 * %valocraft_round%     → numéro du round actuel
 * %valocraft_score_atk% → score attaque
 * %valocraft_score_def% → score défense
 * %valocraft_state%     → état de la partie
 * %valocraft_spike%     → info spike si posé
 * %valocraft_timer%     → timer du round en cours
 */
public class VCPlaceholders extends PlaceholderExpansion {

    /**
     * Used on every request to reach the managers, so the placeholders never hold their own copy
     * of game data.
     */
    private final ValoCraft plugin;

    public VCPlaceholders(ValoCraft plugin) {
        this.plugin = plugin;
    }

    /**
     * Placeholders resolve as %valocraft_<param>%, where param is matched in onPlaceholderRequest.
     */
    public String getIdentifier() {
        return "valocraft";
    }

    public String getAuthor() {
        return "mapleworks";
    }

    public String getVersion() {
        // Reported version follows the plugin's descriptor, so it changes whenever the plugin's
        // declared version does.
        return plugin.getDescription().getVersion();
    }

    /**
     * Returning true keeps this expansion registered when PlaceholderAPI reloads its expansions.
     */
    public boolean persist() {
        return true;
    }

    public boolean canRegister() {
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, String params) {
        // Requests without an online player resolve to an empty string for every parameter.
        if (player == null) {
            return "";
        }

        // Fetched once per request and possibly null, which is why each match-related case checks
        // it before use.
        GameManager gm = plugin.getGameManager();

        // Lowercasing lets %valocraft_KDA% and %valocraft_kda% resolve the same way; multi-word
        // parameters such as team_color are matched as one whole string.
        return switch (params.toLowerCase()) {
            case "credits" ->
                String.valueOf(plugin.getEconomyManager().getCredits(player));
            // The selected agent is shown even outside a match, with "No" when nothing is
            // selected.
            case "agent" -> {
                Agent agent = plugin.getAgentManager().getSelectedAgent(player);
                yield agent != null ? agent.getName() : "No";
            }
            case "team" -> {
                if (gm == null || !gm.isInGame(player)) {
                    yield "No";
                }
                Team team = gm.getPlayerTeam(player);
                yield team != null ? team.toString() : "No";
            }
            case "team_color" -> {
                if (gm == null || !gm.isInGame(player)) {
                    // "§f" is the fallback colour code, so text coloured by this placeholder
                    // outside a match appears white.
                    yield "§f";
                }
                Team team = gm.getPlayerTeam(player);
                yield team != null ? team.getColor() : "§f";
            }
            case "kills" -> {
                if (gm == null || !gm.isInGame(player)) {
                    yield "0";
                }
                yield String.valueOf(plugin.getStatsManager().getKills(player));
            }
            case "deaths" -> {
                if (gm == null || !gm.isInGame(player)) {
                    yield "0";
                }
                yield String.valueOf(gm.getStatsManager().getDeaths(player));
            }
            case "assists" -> {
                if (gm == null || !gm.isInGame(player)) {
                    yield "0";
                }
                yield String.valueOf(gm.getStatsManager().getAssists(player));
            }
            case "kda" -> {
                if (gm == null || !gm.isInGame(player)) {
                    yield "0.0";
                }
                double kda = plugin.getStatsManager().getKDA(player);
                // Rounded to two decimals, so 1.5 becomes "1.50"; String.format uses the default
                // locale, so the decimal separator follows the server's locale.
                yield String.format("%.2f", kda);
            }
            case "round_kills" -> {
                if (gm == null || !gm.isInGame(player)) {
                    yield "0";
                }
                yield String.valueOf(gm.getRoundKills(player));
            }
            case "round" -> {
                // The round number also needs a RoundManager, and its absence yields "0" like
                // being out of a match.
                if (gm == null || !gm.isInGame(player) || gm.getRoundManager() == null) {
                    yield "0";
                }
                yield String.valueOf(gm.getRoundManager().getCurrentRound());
            }
            case "score_atk" -> {
                if (gm == null || !gm.isInGame(player)) {
                    yield "0";
                }
                yield String.valueOf(plugin.getStatsManager().getScoreAtk(player));
            }
            case "score_def" -> {
                if (gm == null || !gm.isInGame(player)) {
                    yield "0";
                }
                yield String.valueOf(plugin.getStatsManager().getScoreDef(player));
            }
            case "state" -> {
                if (gm == null || !gm.isInGame(player)) {
                    yield "Out of match";
                }
                // Gives the state's toString, whose text comes from the state type.
                yield gm.getState().toString();
            }
            case "timer" -> {
                // The timer text is built by RoundManager for this player, and "0:00" stands in
                // whenever it cannot be asked.
                if (gm == null || !gm.isInGame(player) || gm.getRoundManager() == null) {
                    yield "0:00";
                }
                yield gm.getRoundManager().getTimer(player);
            }
            case "spike" -> {
                if (gm == null || !gm.isInGame(player)) {
                    yield "";
                }
                SpikeManager sm = gm.getSpikeManager();
                if (sm == null) {
                    yield "";
                }
                // Only a PLANTED spike produces text: with zone name A and 30 seconds left the
                // result is "Site A -- 30s". Every other spike state gives an empty string.
                if (sm.getState().toString().equals("PLANTED")) {
                    yield "Site " + sm.getZoneName(sm.getPlantedZone())
                            + " -- " + sm.getDetonateSecondsLeft() + "s";
                }
                yield "";
            }
            default ->
                ""; // Placeholder inconnu -- ne pas lancer d'erreur
        };
    }

}
