// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

/** Edits a quad in place; returning false drops it. */
@FunctionalInterface
public interface QuadTransform {
    boolean transform(MutableQuadView quad);
}
