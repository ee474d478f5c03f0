/*
 * Tracks live smoke cubes. Both spawn methods create one at the location, record it, and schedule
 * its removal 240 ticks later through the plugin scheduler. remove and clearAll can end smokes
 * early. OpaqueSmoke.remove ignores an already-dead entity, so a later timed removal stays
 * harmless.
 */
package fr.telsania.valocraft.smoke;

import fr.telsania.valocraft.ValoCraft;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Gere les murs de brouillard actifs.
 * Duree d'un smoke : 12 secondes (240 ticks).
 */
public class SmokeManager {

  private static final int SMOKE_DURATION_TICKS = 240;

  private final ValoCraft          plugin;
  private final List<OpaqueSmoke>  activeSmokes = new ArrayList<>();

  public SmokeManager(ValoCraft plugin) {
    this.plugin = plugin;
  }

  // -- Jett -----------------------------------------------------------------

  public OpaqueSmoke spawnJett(Location location) {
    return spawn(location);
  }

  // -- Omen -----------------------------------------------------------------

  public OpaqueSmoke spawnOmen(Location location) {
    return spawn(location);
  }

  // -- Interne --------------------------------------------------------------

  private OpaqueSmoke spawn(Location location) {
    OpaqueSmoke smoke = new OpaqueSmoke(location);
    activeSmokes.add(smoke);

    // The scheduled task is not cancelled by remove or clearAll. It still fires later, and the
    // list removal and entity removal it then makes do nothing further.
    new BukkitRunnable() {
      @Override public void run() { remove(smoke); }
    }.runTaskLater(plugin, SMOKE_DURATION_TICKS);

    return smoke;
  }

  public void remove(OpaqueSmoke smoke) {
    activeSmokes.remove(smoke);
    smoke.remove();
  }

  public void clearAll() {
    // Entities are removed first, then the list is emptied in one step.
    new ArrayList<>(activeSmokes).forEach(OpaqueSmoke::remove);
    activeSmokes.clear();
  }
}
