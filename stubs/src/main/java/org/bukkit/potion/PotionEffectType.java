// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit.potion;

public abstract class PotionEffectType {
    /**
     * Each constant is built here from a fixed name and instant flag, while Bukkit fetches each
     * from the server's effect registry.
     */
    public static final PotionEffectType SPEED = of("SPEED", false), SLOWNESS = of("SLOWNESS", false),
            INSTANT_HEALTH = of("INSTANT_HEALTH", true), JUMP_BOOST = of("JUMP_BOOST", false), NAUSEA = of("NAUSEA", false),
            REGENERATION = of("REGENERATION", false), RESISTANCE = of("RESISTANCE", false), INVISIBILITY = of("INVISIBILITY", false),
            BLINDNESS = of("BLINDNESS", false), WEAKNESS = of("WEAKNESS", false), SLOW_FALLING = of("SLOW_FALLING", false);

    private final String name;
    private final boolean instant;

    protected PotionEffectType(String name, boolean instant) { this.name = name; this.instant = instant; }
    private static PotionEffectType of(String name, boolean instant) { return new PotionEffectType(name, instant) { }; }

    public String getName() { return name; }
    public boolean isInstant() { return instant; }
    @Override public String toString() { return name; }
}
