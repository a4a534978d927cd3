// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name, boolean canOpenByHand, boolean canButtonBeActivatedByArrows) {
    public static final BlockSetType IRON = new BlockSetType("iron", false, false);
    public static final BlockSetType STONE = new BlockSetType("stone", true, false);
    public static final BlockSetType OAK = new BlockSetType("oak", true, true);
}
