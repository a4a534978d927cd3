// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import net.minecraft.core.Direction;

public interface QuadView {
    float x(int vertexIndex);

    float y(int vertexIndex);

    float z(int vertexIndex);

    int color(int vertexIndex);

    float u(int vertexIndex);

    float v(int vertexIndex);

    Direction cullFace();

    Direction nominalFace();

    Direction lightFace();

    int tintIndex();

    boolean emissive();
}
