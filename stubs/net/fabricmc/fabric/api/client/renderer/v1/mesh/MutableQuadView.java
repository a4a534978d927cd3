// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import net.minecraft.core.Direction;

public interface MutableQuadView extends QuadView {
    MutableQuadView pos(int vertexIndex, float x, float y, float z);

    MutableQuadView color(int vertexIndex, int color);

    MutableQuadView uv(int vertexIndex, float u, float v);

    MutableQuadView cullFace(Direction face);

    MutableQuadView nominalFace(Direction face);

    MutableQuadView tintIndex(int tintIndex);

    MutableQuadView emissive(boolean emissive);
}
