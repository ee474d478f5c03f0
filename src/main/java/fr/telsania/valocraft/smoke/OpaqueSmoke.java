/*
 * Spawns a block-display entity showing grey wool, scaled to 1.8 on every axis and placed so the
 * cube is centred on the given location. Each instance wraps that one entity for removal and for
 * location or liveness checks.
 */
package fr.telsania.valocraft.smoke;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/** Mur de brouillard opaque -- représenté par un bloc de laine grise agrandi en cube de 1,8 bloc de côté. */
public class OpaqueSmoke {

  private final BlockDisplay display;

  public OpaqueSmoke(Location center) {
    // A block display grows from its corner, so shifting back by half of 1.8 (0.9) on each axis
    // centres the scaled cube on the location.
    display = (BlockDisplay) center.getWorld().spawnEntity(
        center.clone().subtract(0.9, 0.9, 0.9), EntityType.BLOCK_DISPLAY);
    display.setBlock(Material.GRAY_WOOL.createBlockData());
    display.setTransformation(new Transformation(
        new Vector3f(0f, 0f, 0f),
        new AxisAngle4f(0f, 1f, 0f, 0f),
        new Vector3f(1.8f, 1.8f, 1.8f),
        new AxisAngle4f(0f, 1f, 0f, 0f)));
    display.setGlowing(false);
  }

  public void remove() {
    // The isDead check makes repeated calls harmless, for instance a timed removal after a manual
    // one.
    if (!display.isDead()) display.remove();
  }

  public Location getLocation() { return display.getLocation(); }

  public boolean isDead() { return display.isDead(); }
}
