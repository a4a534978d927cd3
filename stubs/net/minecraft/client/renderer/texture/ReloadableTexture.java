// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.texture;

import java.io.IOException;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class ReloadableTexture extends AbstractTexture {
    private final Identifier resourceId;

    public ReloadableTexture(Identifier resourceId) {
        this.resourceId = resourceId;
    }

    public Identifier resourceId() {
        return resourceId;
    }

    public abstract TextureContents loadContents(ResourceManager resourceManager) throws IOException;

    /** Uploads the contents to the GPU: nothing to do in the stand-in. */
    public void apply(TextureContents contents) {
    }
}
