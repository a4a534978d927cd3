// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.blockgetter.v2;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Implemented by block getters (levels); reads a block entity's render data. */
public interface FabricBlockGetter {
    default Object getBlockEntityRenderData(BlockPos pos) {
        BlockEntity be = ((BlockGetter) this).getBlockEntity(pos);
        return be instanceof RenderDataBlockEntity data ? data.getRenderData() : null;
    }
}
