// Stand-in: the host's class, reduced to what the mod calls.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;
import com.mojang.math.Transformation;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose());
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    /**
     * Normals flip sign only when all three factors are exactly equal, unlike the host, which
     * compares their absolute values. So scale(-2, 2, 2) here scales normals by (-0.5, 0.5, 0.5),
     * where the host scales them by the signs (-1, 1, 1).
     */
    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) p.normal.scale(-1F);
        } else {
            p.normal.scale(1F / x, 1F / y, 1F / z);
        }
    }

    public void mulPose(Quaternionfc rotation) {
        Pose p = last();
        p.pose.rotate(rotation);
        p.normal.rotate(rotation);
    }

    public void rotateAround(Quaternionfc rotation, float x, float y, float z) {
        Pose p = last();
        p.pose.rotateAround(rotation, x, y, z);
        p.normal.rotate(rotation);
    }

    public void rotate(Axis axis, float radians) {
        mulPose(axis.rotation(radians));
    }

    public void rotateDegrees(Axis axis, float degrees) {
        mulPose(axis.rotationDegrees(degrees));
    }

    public void mulPose(Matrix4fc matrix) {
        last().mulPose(matrix);
    }

    public void mulPose(Transformation transformation) {
        mulPose(transformation.getMatrix());
    }

    public void pushPose() {
        poses.addLast(new Pose(last()));
    }

    public void popPose() {
        if (poses.size() <= 1) throw new IllegalStateException("Pose stack underflow");
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    public boolean isEmpty() {
        return poses.size() == 1;
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        public Pose() {
            this.pose = new Matrix4f();
            this.normal = new Matrix3f();
        }

        Pose(Pose other) {
            this.pose = new Matrix4f(other.pose);
            this.normal = new Matrix3f(other.normal);
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }

        public void mulPose(Matrix4fc matrix) {
            pose.mul(matrix);
            normal.mul(new Matrix3f(matrix).invert().transpose());
        }

        public Pose copy() {
            return new Pose(this);
        }
    }
}
