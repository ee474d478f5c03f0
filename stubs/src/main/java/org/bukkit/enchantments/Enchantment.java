// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit.enchantments;

public abstract class Enchantment {
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3) { };
    private final String key;
    private final int maxLevel;

    protected Enchantment(String key, int maxLevel) { this.key = key; this.maxLevel = maxLevel; }
    public int getMaxLevel() { return maxLevel; }
    public int getStartLevel() { return 1; }
    @Override public String toString() { return "Enchantment[minecraft:" + key + "]"; }
}
