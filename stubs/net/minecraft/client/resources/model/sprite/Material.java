// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public record Material(net.minecraft.resources.Identifier sprite, boolean forceTranslucent) {
    public Material(net.minecraft.resources.Identifier sprite) {
        this(sprite, false);
    }

    public record Baked(TextureAtlasSprite sprite, boolean forceTranslucent) {
    }
}
