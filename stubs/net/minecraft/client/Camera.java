// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Entity entity;
    private boolean detached;
    private float eyeHeight;
    private float eyeHeightOld;
    private float yRot;
    private float xRot;

    public void setup(Entity entity, boolean detached) {
        this.entity = entity;
        this.detached = detached;
        if (entity != null) setRotation(entity.getYRot(), entity.getXRot());
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float yRot() { return yRot; }

    public float xRot() { return xRot; }

    /** Eases the eye height toward the entity's, as the game does every tick. */
    public void tick() {
        if (entity != null) {
            eyeHeightOld = eyeHeight;
            eyeHeight += (entity.getEyeHeight() - eyeHeight) * 0.5F;
        }
    }

    public Entity entity() { return entity; }

    /** The eye position of the followed entity (a detached camera's pull-back is not modelled). */
    public Vec3 position() {
        return entity == null ? Vec3.ZERO : new Vec3(entity.getX(), entity.getY() + eyeHeight, entity.getZ());
    }

    public boolean isDetached() { return detached; }
}
