/*
 * Exposes EntityRenderer's own block-light lookup, so other code can call it on any renderer cast
 * to this interface.
 */
package fr.lanrario.pala.mixin.client;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(EntityRenderer.class)
public interface SpcEntityRendererAccessor {

    @Invoker("getBlockLightLevel")
    int pala$blockLight(Entity entity, BlockPos pos);
}
