// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasCeiling, boolean hasSkyLight, int minY, int height, int logicalHeight) {
    public static final DimensionType OVERWORLD = new DimensionType(false, true, -64, 384, 384);
    public static final DimensionType NETHER = new DimensionType(true, false, 0, 256, 128);
    public static final DimensionType END = new DimensionType(false, false, 0, 256, 256);
}
