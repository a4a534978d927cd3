/*
 * Exposes an item stack render state's layer array together with the count of its active layers.
 */
package fr.lanrario.pala.mixin.client;

import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemStackRenderState.class)
public interface SpcItemStackRenderStateAccessor {

    /**
     * Pair this with layers: only indexes below this count are active.
     */
    @Accessor("activeLayerCount")
    int pala$activeLayerCount();

    @Accessor("layers")
    ItemStackRenderState.LayerRenderState[] pala$layers();
}
