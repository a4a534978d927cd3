// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity;

import java.util.Map;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Avatar extends LivingEntity {
    public static final Vec3 DEFAULT_VEHICLE_ATTACHMENT = new Vec3(0.0, 0.6, 0.0);
    public static final EntityDimensions STANDING_DIMENSIONS = EntityDimensions.scalable(0.6f, 1.8f).withEyeHeight(1.62f)
            .withAttachments(EntityAttachments.builder().attach(EntityAttachment.VEHICLE, DEFAULT_VEHICLE_ATTACHMENT));
    private static final Map<Pose, EntityDimensions> POSES = Map.of(
            Pose.STANDING, STANDING_DIMENSIONS,
            Pose.SLEEPING, EntityDimensions.fixed(0.2f, 0.2f).withEyeHeight(0.2f),
            Pose.FALL_FLYING, EntityDimensions.scalable(0.6f, 0.6f).withEyeHeight(0.4f),
            Pose.SWIMMING, EntityDimensions.scalable(0.6f, 0.6f).withEyeHeight(0.4f),
            Pose.SPIN_ATTACK, EntityDimensions.scalable(0.6f, 0.6f).withEyeHeight(0.4f),
            Pose.CROUCHING, EntityDimensions.scalable(0.6f, 1.5f).withEyeHeight(1.27f)
                    .withAttachments(EntityAttachments.builder().attach(EntityAttachment.VEHICLE, DEFAULT_VEHICLE_ATTACHMENT)),
            Pose.DYING, EntityDimensions.fixed(0.2f, 0.2f).withEyeHeight(1.62f));

    protected Avatar(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) { return POSES.getOrDefault(pose, STANDING_DIMENSIONS); }
}
