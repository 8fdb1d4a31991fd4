// Stand-in for Bukkit's Material: the blocks and items RtpZone names and the stand-in's ground, each solid or not.
package org.bukkit;

public enum Material {
    AIR(false), CAVE_AIR(false), VOID_AIR(false), STONE(true), GRASS_BLOCK(true), WATER(false), LAVA(false),
    MAGMA_BLOCK(true), CACTUS(true), SWEET_BERRY_BUSH(false), FIRE(false), POWDER_SNOW(false), COBWEB(false),
    WITHER_ROSE(false), CRIMSON_NYLIUM(true), WARPED_NYLIUM(true), SOUL_SAND(true), SOUL_SOIL(true), BLAZE_ROD(false);

    private final boolean solid;

    Material(boolean solid) { this.solid = solid; }

    public boolean isSolid() { return solid; }
}
