// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.LightmapRenderState;

public class LightmapRenderStateExtractor {
    private final Minecraft minecraft;

    public LightmapRenderStateExtractor(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Brightness follows the gamma option. */
    public void extract(LightmapRenderState renderState, float partialTicks) {
        renderState.brightness = minecraft.options.gamma().get().floatValue();
        renderState.needsUpdate = true;
    }
}
