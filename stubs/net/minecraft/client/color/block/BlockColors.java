// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.color.block;

import net.minecraft.world.level.block.state.BlockState;

/** Vanilla's tint sources (grass, foliage, water...) only colour rendering, so none are registered here. */
public class BlockColors {
    public BlockTintSource getTintSource(BlockState state, int index) { return null; }
}
