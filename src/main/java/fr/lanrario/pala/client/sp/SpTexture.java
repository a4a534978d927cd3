/*
 * Loads a PNG straight from the class path instead of through the resource manager, and records
 * the image's size while loading so callers can compute drawing coordinates. SpTextures creates
 * it, calls loadContents and applies the result.
 */
package fr.lanrario.pala.client.sp;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.renderer.texture.MipmapStrategy;
import net.minecraft.client.renderer.texture.ReloadableTexture;
import net.minecraft.client.renderer.texture.TextureContents;
import net.minecraft.client.resources.metadata.texture.TextureMetadataSection;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Texture chargée depuis le dossier {@code assets} du jar. La taille native est lue à la lecture du PNG.
 */
public class SpTexture extends ReloadableTexture {
    private final String resourcePath;
    private final boolean blur;
    private int width;
    private int height;

    public SpTexture(Identifier id, String resourcePath, boolean blur) {
        super(id);
        this.resourcePath = resourcePath;
        this.blur = blur;
    }

    @Override
    public TextureContents loadContents(ResourceManager resourceManager) throws IOException {
        // The path must start with a slash, because Class.getResourceAsStream resolves other paths
        // relative to this class's package; the stream is closed when the block ends.
        try (InputStream in = SpTexture.class.getResourceAsStream(this.resourcePath)) {
            if (in == null) {
                throw new IOException("Texture introuvable dans le jar : " + this.resourcePath);
            }
            NativeImage image = NativeImage.read(in);
            // Width and height stay 0 until a load succeeds.
            this.width = image.getWidth();
            this.height = image.getHeight();
            // The blur flag given to the constructor is carried into the texture metadata.
            return new TextureContents(image,
                    new TextureMetadataSection(this.blur, true, MipmapStrategy.AUTO, 0.0F));
        }
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
