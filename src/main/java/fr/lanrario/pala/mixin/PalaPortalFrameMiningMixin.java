/*
 * Intercepts the per-tick mining progress of every block but acts only on end portal frames. For
 * those, it defers to PalaEndPortal, which is given only the mining player.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaEndPortal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** End portal frames use the mining progress given by {@link PalaEndPortal}
 * whenever it is non-negative; otherwise vanilla decides. */
@Mixin(BlockBehaviour.class)
public abstract class PalaPortalFrameMiningMixin {
    @Inject(method = {"getDestroyProgress"}, at = {@At("HEAD")}, cancellable = true)
    private void pala$silkTouchFrame(BlockState state, Player player, BlockGetter level, BlockPos pos, CallbackInfoReturnable<Float> cir) {
        // Checked first, so every other block goes straight to vanilla without calling
        // PalaEndPortal.
        if (!state.is(Blocks.END_PORTAL_FRAME)) return;
        // The frame's state and position play no part in the result; only the player does.
        float progress = PalaEndPortal.frameDestroyProgress(player);
        // A negative value means fall through. For example, -1 leaves vanilla's unbreakable-frame
        // progress in place, while 0.05 added each tick reaches 1.0 and breaks the frame after 20
        // ticks.
        if (progress >= 0.0f) cir.setReturnValue(progress);
    }
}
