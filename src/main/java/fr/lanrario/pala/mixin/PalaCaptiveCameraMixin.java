/*
 * Cancels ServerPlayer.setCamera outright whenever PalaCaptive.blockCamera returns true for this
 * player.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaCaptive;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Empêche de changer la caméra du joueur quand {@link PalaCaptive#blockCamera} l'interdit.
 */
@Mixin(ServerPlayer.class)
public abstract class PalaCaptiveCameraMixin {

    @Inject(method = "setCamera", at = @At("HEAD"), cancellable = true)
    private void pala$keepCaptiveCamera(Entity entity, CallbackInfo ci) {
        if (PalaCaptive.blockCamera((ServerPlayer) (Object) this)) {
            // Cancelling keeps the player's current camera entity; the requested entity is
            // ignored.
            ci.cancel();
        }
    }
}
