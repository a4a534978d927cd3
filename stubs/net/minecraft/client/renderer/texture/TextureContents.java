// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.texture;

public record TextureContents(com.mojang.blaze3d.platform.NativeImage image, net.minecraft.client.resources.metadata.texture.TextureMetadataSection metadata) implements AutoCloseable {
    @Override
    public void close() {
        image.close();
    }
}
