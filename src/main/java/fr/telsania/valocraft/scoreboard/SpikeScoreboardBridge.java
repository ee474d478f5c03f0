/*
 * Turns the spike's current state into a sidebar text line and a boss bar colour, reading the
 * SpikeManager on every call. States with no mapping give a null line, so callers can skip it, and
 * a white bar.
 */
package fr.telsania.valocraft.scoreboard;

import fr.telsania.valocraft.arena.Arena;
import fr.telsania.valocraft.spike.SpikeManager;

import org.bukkit.boss.BarColor;

/**
 * Pont entre SpikeManager et ValoScoreboardManager.
 * Fournit les lignes/couleurs spike a afficher dans le scoreboard.
 */
public class SpikeScoreboardBridge {

  public static String getSpikeStatusLine(SpikeManager spike, Arena arena) {
    if (spike == null) return null;
    return switch (spike.getState()) {
      case PLANTING -> "§c💣 §7Plant en cours…";
      case PLANTED -> {
        // Without an arena the site name cannot be resolved, so the line shows "?" in its place.
        String zone = arena != null ? "§eSite " + arena.getZoneName(spike.getPlantedZone()) : "§e?";
        yield "§c💣 " + zone + " §8-- §e" + spike.getDetonateSecondsLeft() + "s";
      }
      case DEFUSING -> "§9🔧 §fDefuse §8-- §b7s";
      case DEFUSED -> "§a✔ §fSpike defusede";
      case EXPLODED -> "§c💥 §fSpike detonated !";
      default -> null;
    };
  }

  public static BarColor getSpikeBarColor(SpikeManager spike) {
    if (spike == null) return BarColor.WHITE;
    return switch (spike.getState()) {
      // A planted spike turns the bar red once 10 seconds or fewer remain, for example 10 gives
      // red and 11 gives yellow.
      case PLANTED -> spike.getDetonateSecondsLeft() <= 10 ? BarColor.RED : BarColor.YELLOW;
      case DEFUSING -> BarColor.BLUE;
      case DEFUSED -> BarColor.GREEN;
      default -> BarColor.WHITE;
    };
  }
}
