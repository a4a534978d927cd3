package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.FreelookMod;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Freelook : pendant la vue libre, la souris tourne la caméra libre et plus le joueur. */
@Mixin(MouseHandler.class)
public abstract class SpcFreelookMixin {

    @Redirect(method = "turnPlayer", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"))
    private void pala$freelook(LocalPlayer player, double yRot, double xRot) {
        if (FreelookMod.isActive()) FreelookMod.turn(yRot, xRot); else player.turn(yRot, xRot);
    }
}
