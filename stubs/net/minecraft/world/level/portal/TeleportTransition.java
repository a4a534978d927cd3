// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.portal;

import net.minecraft.world.entity.Entity;

public record TeleportTransition(net.minecraft.server.level.ServerLevel newLevel, net.minecraft.world.phys.Vec3 position, net.minecraft.world.phys.Vec3 deltaMovement, float yRot, float xRot, PostTeleportTransition postTeleportTransition) {
    public static final PostTeleportTransition DO_NOTHING = entity -> {};

    public interface PostTeleportTransition {
        void onTransition(Entity entity);
    }
}
