// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public class ModelManager {
    private BlockStateModelSet blockStateModelSet = new BlockStateModelSet(Map.of());

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModelSet;
    }

    /** Installs a freshly baked model set (what a resource reload produces). */
    public void apply(Map<BlockState, BlockStateModel> models) {
        this.blockStateModelSet = new BlockStateModelSet(Map.copyOf(models));
    }
}
