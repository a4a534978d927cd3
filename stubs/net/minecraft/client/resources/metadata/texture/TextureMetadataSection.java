// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.resources.metadata.texture;

public record TextureMetadataSection(boolean blur, boolean clamp, net.minecraft.client.renderer.texture.MipmapStrategy mipmapStrategy, float alphaCutoffBias) {
}
