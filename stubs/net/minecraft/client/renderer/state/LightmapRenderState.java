// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.state;

public class LightmapRenderState {
    public boolean needsUpdate;
    public float brightness;
}
