// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.resources.model.cuboid;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public record ItemTransform(org.joml.Vector3fc rotation, org.joml.Vector3fc translation, org.joml.Vector3fc scale) {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0F, 1.0F, 1.0F));

    /** Applies translation, then rotation (degrees, X then Y then Z), then scale; mirrored for the left hand. */
    public void apply(boolean leftHand, PoseStack.Pose pose) {
        if (this == NO_TRANSFORM) return;
        float s = leftHand ? -1.0F : 1.0F;
        float rad = (float) Math.PI / 180F;
        Matrix4f m = new Matrix4f()
                .translate(s * translation.x(), translation.y(), translation.z())
                .rotate(new Quaternionf().rotationXYZ(rotation.x() * rad, s * rotation.y() * rad, s * rotation.z() * rad))
                .scale(scale.x(), scale.y(), scale.z());
        pose.mulPose(m);
    }
}
