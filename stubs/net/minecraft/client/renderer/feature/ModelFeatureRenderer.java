// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

public class ModelFeatureRenderer {
    /** Block-breaking progress (0-9) to draw over a model. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }
}
