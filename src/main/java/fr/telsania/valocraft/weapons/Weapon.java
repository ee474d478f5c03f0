/*
 * Describes one weapon: its id, shown name, price, damage and category, fixed at construction. The
 * fire rate and ammo it reports are the same constant values for every weapon.
 */
package fr.telsania.valocraft.weapons;

public class Weapon {

    private final String id;
    private final String displayName;
    private final int    price;
    private final double damage;
    private final WpnType type;

    public enum WpnType { PISTOL, RIFLE, SMG, SHOTGUN, SNIPER, HEAVY, KNIFE }

    public Weapon(String id, String displayName, int price, double damage, WpnType type) {
        this.id          = id;
        this.displayName = displayName;
        this.price       = price;
        this.damage      = damage;
        this.type        = type;
    }

    public String getId()          { return id; }
    public String getDisplayName() { return displayName; }
    public int    getPrice()       { return price; }
    public double getDamage()      { return damage; }
    public WpnType getType()       { return type; }
    
    /**
     * Both values are constants, the same 30 for every instance whatever its type.
     */
    public int getFireRate()   { return 30; }
    public int getAmmo()       { return 30; }
}
