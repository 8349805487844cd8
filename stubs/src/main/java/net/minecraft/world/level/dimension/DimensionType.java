// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.dimension;

/** The build height of a dimension: from minY up to, not including, minY + height. */
public record DimensionType(int minY, int height) {
    public static final DimensionType OVERWORLD = new DimensionType(-64, 384);
    public static final DimensionType NETHER = new DimensionType(0, 256);
    public static final DimensionType END = new DimensionType(0, 256);
}
