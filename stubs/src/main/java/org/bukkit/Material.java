// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    // blocks: B solid, P passable (not solid), I item only
    AIR('P'), STONE('B'), GLASS('B'), BARRIER('B'), CHEST('B'), ENDER_CHEST('B'), SHULKER_BOX('B'), HOPPER('B'),
    DROPPER('B'), DISPENSER('B'), FURNACE('B'), CRAFTING_TABLE('B'), ANVIL('B'), ENCHANTING_TABLE('B'),
    BREWING_STAND('B'), BEACON('B'), GRAY_WOOL('B'), SLIME_BLOCK('B'), REDSTONE_BLOCK('B'), TNT('B'), PLAYER_HEAD('B'),
    GRAY_STAINED_GLASS_PANE('B'), LIME_STAINED_GLASS_PANE('B'), PURPLE_STAINED_GLASS_PANE('B'),
    RED_STAINED_GLASS_PANE('B'), YELLOW_STAINED_GLASS_PANE('B'),
    AMETHYST_SHARD('I'), BLUE_DYE('I'), BOOK('I'), BRICK('I'), CROSSBOW('I'), CYAN_DYE('I'), DIAMOND('I'),
    DIAMOND_CHESTPLATE('I'), DIAMOND_SHOVEL('I'), DRAGON_BREATH('I'), ECHO_SHARD('I'), EMERALD('I'), ENDER_EYE('I'),
    ENDER_PEARL('I'), END_CRYSTAL('I'), FEATHER('I'), FIREWORK_ROCKET('I'), FIRE_CHARGE('I'), GOLDEN_HOE('I'),
    GOLDEN_SHOVEL('I'), GOLDEN_SWORD('I'), HONEYCOMB('I'), IRON_CHESTPLATE('I'), IRON_HOE('I'), IRON_SWORD('I'),
    LAPIS_LAZULI('I'), LIME_DYE('I'), NETHERITE_HOE('I'), NETHER_STAR('I'), OMINOUS_TRIAL_KEY('I'), ORANGE_DYE('I'),
    SLIME_BALL('I'), STICK('I'), STONE_HOE('I'), STONE_SWORD('I'), TRIDENT('I'), WARPED_FUNGUS_ON_A_STICK('I'),
    WOODEN_AXE('I'), WOODEN_HOE('I'), WOODEN_SWORD('I');

    private final char kind;

    Material(char kind) { this.kind = kind; }

    public boolean isBlock() { return kind != 'I'; }
    public boolean isSolid() { return kind == 'B'; }
    public boolean isAir() { return this == AIR; }

    /**
     * The stack size here comes from a name pattern: swords, axes, hoes, shovels, chestplates, the
     * trident, crossbow, fungus stick and shulker box give 1, ender pearls 16, all else 64; Bukkit
     * reads each item's own value.
     */
    public int getMaxStackSize() {
        String n = name();
        if (n.matches(".*_(SWORD|AXE|HOE|SHOVEL|CHESTPLATE)|TRIDENT|CROSSBOW|WARPED_FUNGUS_ON_A_STICK|SHULKER_BOX")) return 1;
        return this == ENDER_PEARL ? 16 : 64;
    }

    public BlockData createBlockData() {
        if (!isBlock()) throw new IllegalArgumentException(this + " is not a block");
        return () -> this;
    }
}
