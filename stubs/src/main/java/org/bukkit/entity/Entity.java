// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.Vector;

public interface Entity extends Metadatable {
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    Vector getVelocity();
    void setVelocity(Vector velocity);
    boolean isOnGround();
    float getFallDistance();
    List<Entity> getNearbyEntities(double x, double y, double z);
    UUID getUniqueId();
    EntityType getType();
    String getName();
    void setFireTicks(int ticks);
    void remove();
    boolean isDead();
    boolean isInsideVehicle();
    void setCustomName(String name);
    void setCustomNameVisible(boolean flag);
    void setGlowing(boolean flag);
}
