// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class ScreenEffectRenderer {
    /** The fire overlay in front of the camera; drawing does nothing in the stand-in. */
    private static void submitFire(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, TextureAtlasSprite sprite) {
        poseStack.pushPose();
        poseStack.translate(0.0F, -0.3F, 0.0F);
        poseStack.popPose();
    }
}
