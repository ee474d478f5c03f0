/*
 * Stores one arena's setup: spawn lists for attackers and defenders and up to three zone locations
 * labelled A, B and C. Locations are cloned on the way in, so later edits to the caller's Location
 * objects do not move them. An arena counts as ready once each side has at least one spawn,
 * whatever the zones. The zones drive getWorld and getCenter, and the list and description methods
 * render the setup as chat lines with § colour codes.
 */
package fr.telsania.valocraft.arena;

import fr.telsania.valocraft.game.Team;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;

public class Arena {

    private final String name;

    // Spawns attackers / defenders
    private final List<Location> attackerSpawns = new ArrayList<>();
    private final List<Location> defenderSpawns = new ArrayList<>();

    // 3 zones A/B/C
    private final Location[] zones = new Location[3];
    /**
     * Labels line up with zones by index; a null slot in zones marks that zone as unset.
     */
    private final String[] zoneNames = {"A", "B", "C"};

    public Arena(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    /** Monde de l'arene (celui de la zone A) */
    public World getWorld() {
        // Only zone A counts here: with A unset this returns null even when B or C is set.
        Location first = getZone(0);
        return first != null ? first.getWorld() : null;
    }

    /** Centre moyen des zones definies */
    public Location getCenter() {
        List<Location> zoneList = new ArrayList<>();
        for (int i = 0; i < zones.length; i++) { Location z = getZone(i); if (z != null) zoneList.add(z); }
        if (zoneList.isEmpty()) return null;
        // Averages only the set zones, e.g. A at (0,64,0) and C at (10,70,20) give (5,67,10); the
        // world comes from the first set zone, which is not always A.
        double x = zoneList.stream().mapToDouble(Location::getX).average().orElse(0);
        double y = zoneList.stream().mapToDouble(Location::getY).average().orElse(0);
        double z = zoneList.stream().mapToDouble(Location::getZ).average().orElse(0);
        return new Location(zoneList.get(0).getWorld(), x, y, z);
    }

    public boolean isReady() {
        return !attackerSpawns.isEmpty() && !defenderSpawns.isEmpty();
    }

    public Location getSpawnFor(Team team, int index) {
        List<Location> spawns = team == Team.ATTACKER ? attackerSpawns : defenderSpawns;
        if (spawns.isEmpty()) return null;
        // The modulo wraps the index, so with 3 spawns index 4 maps to spawn 1; a negative index
        // gives a negative remainder and get throws. Any team other than ATTACKER, SPECTATOR
        // included, draws from the defender list.
        return spawns.get(index % spawns.size());
    }

    public void addAttackerSpawn(Location loc) { attackerSpawns.add(loc.clone()); }
    public void addDefenderSpawn(Location loc) { defenderSpawns.add(loc.clone()); }

    public void clearAttackerSpawns() { attackerSpawns.clear(); }
    public void clearDefenderSpawns() { defenderSpawns.clear(); }

    /**
     * Returns the live lists, so edits made through them change the arena directly.
     */
    public List<Location> getAttackerSpawns() { return attackerSpawns; }
    public List<Location> getDefenderSpawns() { return defenderSpawns; }

    public void setZone(int zoneIndex, Location loc) {
        if (zoneIndex >= 0 && zoneIndex < zones.length) {
            zones[zoneIndex] = loc.clone();
        }
    }

    public Location getZone(int zoneIndex) {
        return (zoneIndex >= 0 && zoneIndex < zones.length) ? zones[zoneIndex] : null;
    }

    public String getZoneName(int zoneIndex) {
        return (zoneIndex >= 0 && zoneIndex < zoneNames.length) ? zoneNames[zoneIndex] : "?";
    }

    public String toListLine() {
        return "§e" + name + " §7-- Spawns ATK:" + attackerSpawns.size()
                + " DEF:" + defenderSpawns.size()
                + (isReady() ? " §a[Ready]" : " §c[Not ready]");
    }

    public List<String> getDescription() {
        List<String> lines = new ArrayList<>();
        lines.add("§8§m-- §eArena : §f" + name + " §8§m--");
        lines.add("§7Spawns ATK : §e" + attackerSpawns.size());
        lines.add("§7Spawns DEF : §e" + defenderSpawns.size());
        for (int i = 0; i < zones.length; i++) {
            lines.add("§7Zone §e" + zoneNames[i] + " §7: "
                    + (zones[i] != null ? "§a✔" : "§c✖"));
        }
        return lines;
    }
}
