// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit;

public final class Color {
    public static final Color RED = new Color(0xFF0000);
    private final int rgb;

    private Color(int rgb) { this.rgb = rgb; }
    @Override public boolean equals(Object o) { return o instanceof Color c && c.rgb == rgb; }
    @Override public int hashCode() { return rgb; }
    @Override public String toString() { return "Color:[rgb0x" + Integer.toHexString(rgb).toUpperCase() + "]"; }
}
