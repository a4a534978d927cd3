// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.state.level;

/** What the camera needs to know about the entity it follows. */
public class CameraEntityRenderState {
    public boolean isPlayer;
    public boolean isDeadOrDying;
    public float hurtTime;
    public float hurtDuration;
    public float hurtDir;
    public float deathTime;
}
