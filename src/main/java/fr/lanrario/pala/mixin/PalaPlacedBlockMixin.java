/*
 * Hooks the end of block-item placement so that PalaPlacedBlocks learns each position where a
 * player placed a block on the server.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaPlacedBlocks;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Records blocks a player successfully placed in {@link PalaPlacedBlocks}.
 */
@Mixin(BlockItem.class)
public class PalaPlacedBlockMixin {
    @Inject(method = "place", at = @At("RETURN"))
    private void pala$recordPlaced(BlockPlaceContext ctx, CallbackInfoReturnable<InteractionResult> cir) {
        // RETURN runs after placement has decided. consumesAction filters out failed or passed
        // attempts, a null player excludes placements without one, and client levels are skipped.
        if (ctx.getLevel() instanceof ServerLevel level && ctx.getPlayer() != null && cir.getReturnValue().consumesAction()) {
            // The position comes from the context passed in, not from any updated context vanilla
            // built during placement.
            PalaPlacedBlocks.record(level, ctx.getClickedPos());
        }
    }
}
