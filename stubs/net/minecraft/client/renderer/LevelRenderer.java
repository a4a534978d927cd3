// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public class LevelRenderer {
    private final Minecraft minecraft;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** How many times every chunk was asked to be meshed again. */
    public int allChangedCount;

    /** Asks every chunk to be meshed again; nothing is meshed here, the request is counted. */
    public void allChanged() { allChangedCount++; }

    private void submitBlockOutline(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, LevelRenderState levelRenderState) {
        BlockOutlineRenderState state = levelRenderState.blockOutlineRenderState;
        if (state == null) return;
        poseStack.pushPose();
        if (state.highContrast()) {
            submitHitOutline(poseStack, submitNodeCollector, RenderTypes.lines(), state, 0xFF000000, 7.0F, false);
        }
        submitHitOutline(poseStack, submitNodeCollector, RenderTypes.lines(), state, state.highContrast() ? 0xFF00FFFF : 0x66000000, 1.0F, state.isTranslucent());
        poseStack.popPose();
    }

    /** Draws the outline of the targeted shape; drawing does nothing in the stand-in. */
    private void submitHitOutline(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, RenderType renderOutlineBox, BlockOutlineRenderState state, int color, float thickness, boolean isCutoutOutline) {
    }
}
