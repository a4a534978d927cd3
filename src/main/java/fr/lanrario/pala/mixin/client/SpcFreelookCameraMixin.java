/*
 * While freelook is active, replaces the yaw and pitch that Camera.setup passes to setRotation
 * with FreelookMod's angles; otherwise it leaves them untouched.
 */
package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.FreelookMod;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/** Freelook : pendant la vue libre, la caméra prend l'orientation libre au lieu de celle du joueur. */
@Mixin(Camera.class)
public abstract class SpcFreelookCameraMixin {

    /**
     * Index 0 is the yaw argument and index 1 is the pitch. Both handlers test isActive the same
     * way, so both angles come from the same source.
     */
    @ModifyArg(method = "setup", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;setRotation(FF)V"), index = 0)
    private float pala$yaw(float yRot) {
        return FreelookMod.isActive() ? FreelookMod.yaw() : yRot;
    }

    @ModifyArg(method = "setup", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;setRotation(FF)V"), index = 1)
    private float pala$pitch(float xRot) {
        return FreelookMod.isActive() ? FreelookMod.pitch() : xRot;
    }
}
