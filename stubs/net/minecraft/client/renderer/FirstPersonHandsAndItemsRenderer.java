// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class FirstPersonHandsAndItemsRenderer {
    /** Draws one hand with its held item (the hand itself is not drawn by the stand-in). */
    private void submitArmWithItem(PlayerRenderState playerState, FirstPersonHandsAndItemsRenderState state, float partialTick, float xRot, InteractionHand hand,
                                   float swingProgress, ItemStack stack, float equippedProgress, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords) {
        if (stack.isEmpty()) return;
        poseStack.pushPose();
        poseStack.translate(hand == InteractionHand.MAIN_HAND ? 0.56F : -0.56F, -0.52F - equippedProgress * 0.6F, -0.72F);
        (hand == InteractionHand.MAIN_HAND ? state.mainHandRenderState : state.offHandRenderState)
                .submit(poseStack, submitNodeCollector, lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }
}
