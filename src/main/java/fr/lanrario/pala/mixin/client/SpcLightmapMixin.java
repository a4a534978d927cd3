/*
 * After vanilla extracts the lightmap state, FullbrightMod raises its brightness to the mod's
 * level when that is higher. The brightness is never lowered.
 */
package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.FullbrightMod;

import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * FullbrightMod : après l'extraction, {@code renderState.brightness} est
 * relevé au moins à la luminosité réglée dans le mod.
 */
@Mixin(LightmapRenderStateExtractor.class)
public abstract class SpcLightmapMixin {
    @Inject(method = "extract", at = @At("TAIL"))
    private void pala$fullbright(LightmapRenderState renderState, float partialTicks, CallbackInfo ci) {
        if (FullbrightMod.active()) {
            try {
                // Math.max keeps the larger value: vanilla 0.3 with mod 1.0 gives 1.0, and vanilla
                // 1.0 with mod 0.5 stays 1.0.
                renderState.brightness = Math.max(renderState.brightness, FullbrightMod.get().brightness());
            } catch (Throwable t) {
                // The error goes to the mod's disableAfterError; the state keeps whatever
                // brightness vanilla set.
                FullbrightMod.get().disableAfterError(t);
            }
        }
    }
}
