// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.blockentity;

/** One value per chest shape: single, left half, right half. */
public record MultiblockChestResources<T>(T single, T left, T right) {
}
