// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public boolean initialized;
    public final CameraEntityRenderState entityRenderState = new CameraEntityRenderState();
}
