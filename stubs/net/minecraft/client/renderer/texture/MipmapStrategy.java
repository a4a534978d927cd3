// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.texture;

public enum MipmapStrategy {
    AUTO, MEAN, CUTOUT, STRICT_CUTOUT, DARK_CUTOUT
}
