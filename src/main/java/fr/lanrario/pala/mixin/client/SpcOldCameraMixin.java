package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.OldAnimationsMod;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * OldAnimationsMod — « Caméra du sneak 1.7 » : une descente de la hauteur
 * des yeux est appliquée tout de suite, une montée ne reprend que 60 % de
 * l'écart depuis {@code eyeHeightOld} (il en reste 40 %).
 */
@Mixin(Camera.class)
public abstract class SpcOldCameraMixin {

    @Shadow private Entity entity;
    @Shadow private float eyeHeight;
    @Shadow private float eyeHeightOld;

    @Inject(method = "tick", at = @At("TAIL"))
    private void pala$eyeHeight17(CallbackInfo ci) {
        try {
            if (this.entity == null || !OldAnimationsMod.on("Caméra du sneak 1.7"))
                return;
            float target = this.entity.getEyeHeight();
            float previous = this.eyeHeightOld;
            // Overrides vanilla's eyeHeight at TAIL. Example: previous 1.27, target 1.62 gives
            // 1.62 − 0.35 × 0.4 = 1.48.
            this.eyeHeight = target <= previous ? target : target - (target - previous) * 0.4F;
        } catch (Throwable t) {
            OldAnimationsMod.fail(t);
        }
    }
}
