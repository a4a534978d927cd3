// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A named region of an atlas; the stand-in keeps only the ids. */
public class TextureAtlasSprite {
    private final Identifier atlasLocation;
    private final Identifier name;

    public TextureAtlasSprite(Identifier atlasLocation, Identifier name) {
        this.atlasLocation = atlasLocation;
        this.name = name;
    }

    public Identifier atlasLocation() {
        return atlasLocation;
    }

    public Identifier name() {
        return name;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{" + name + " in " + atlasLocation + "}";
    }
}
