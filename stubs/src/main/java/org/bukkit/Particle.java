// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Particle {
    BLOCK(BlockData.class), CLOUD, CRIT, DRAGON_BREATH, DUST(DustOptions.class), ELECTRIC_SPARK, END_ROD, EXPLOSION,
    FLASH, HEART, NOTE, SNOWFLAKE, SONIC_BOOM, SQUID_INK, WITCH;

    private final Class<?> dataType;

    Particle() { this(Void.class); }
    Particle(Class<?> dataType) { this.dataType = dataType; }

    public Class<?> getDataType() { return dataType; }

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) { this.color = color; this.size = size; }
    }
}
