// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelDebugName;

@FunctionalInterface
public interface SpriteGetter {
    TextureAtlasSprite get(SpriteId id);

    /** A model material lives in the block atlas. */
    default Material.Baked get(Material material, ModelDebugName name) {
        return new Material.Baked(get(new SpriteId(Sheets.BLOCKS_ATLAS, material.sprite())), material.forceTranslucent());
    }
}
