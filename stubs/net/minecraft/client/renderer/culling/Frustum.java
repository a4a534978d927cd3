// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** View culling; the stand-in sees everything. */
public class Frustum {
    public boolean isVisible(AABB box) {
        return true;
    }
}
