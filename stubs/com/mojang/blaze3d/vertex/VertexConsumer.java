// Stand-in: the host's class, reduced to what the mod calls.
package com.mojang.blaze3d.vertex;

/** Nothing is drawn: the stand-in accepts vertices and drops them. */
public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(int argb);
}
