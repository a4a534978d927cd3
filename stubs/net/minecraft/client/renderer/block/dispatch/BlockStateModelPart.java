// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.block.dispatch;

public interface BlockStateModelPart {
}
