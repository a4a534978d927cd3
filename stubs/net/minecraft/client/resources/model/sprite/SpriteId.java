// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.resources.model.sprite;

import java.util.function.Function;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public record SpriteId(net.minecraft.resources.Identifier atlasLocation, net.minecraft.resources.Identifier texture) {
    public RenderType renderType(Function<Identifier, RenderType> renderType) {
        return renderType.apply(atlasLocation);
    }
}
