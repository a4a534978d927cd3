// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.blockgetter.v2;

public interface RenderDataBlockEntity {
    default Object getRenderData() { return null; }
}
