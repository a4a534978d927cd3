package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.FovMod;
import fr.lanrario.pala.client.spc.feature.impl.ZoomMod;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** FovMod puis ZoomMod : le champ de vision du monde calculé par le GameRenderer. */
@Mixin(GameRenderer.class)
public abstract class SpcFovMixin {

    /** Only the world's FOV (useFovSetting); the fixed FOV of the hand is left alone. */
    @Inject(method = "getFov(Lnet/minecraft/client/Camera;FZ)F", at = @At("RETURN"), cancellable = true)
    private void pala$fov(Camera camera, float partialTick, boolean useFovSetting, CallbackInfoReturnable<Float> cir) {
        if (useFovSetting) cir.setReturnValue(ZoomMod.applyFov(FovMod.applyFov(cir.getReturnValueF())));
    }
}
