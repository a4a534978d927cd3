// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.resources.model;

import net.minecraft.client.resources.model.sprite.SpriteGetter;

public interface ModelBaker {
    SpriteGetter materials();
}
