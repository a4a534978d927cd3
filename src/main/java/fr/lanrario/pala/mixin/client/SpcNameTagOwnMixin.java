/*
 * Makes the name tag of the camera's entity show in third person when NameTagMod is active with
 * showOwn set.
 */
package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.NameTagMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** NameTagMod — « Son nametag en 3e personne » : le jeu cache celui de l'entité suivie par la caméra. */
@Mixin(LivingEntityRenderer.class)
public abstract class SpcNameTagOwnMixin {

    @Inject(method = "shouldShowName(Lnet/minecraft/world/entity/LivingEntity;D)Z", at = @At("RETURN"), cancellable = true)
    private void pala$showOwn(LivingEntity entity, double distanceToCameraSq, CallbackInfoReturnable<Boolean> cir) {
        Minecraft mc = Minecraft.getInstance();
        // Only a false result is overridden, so no tag the game would show is ever hidden. The tag
        // still stays hidden in first person and for invisible entities.
        if (!cir.getReturnValueZ() && NameTagMod.active() && NameTagMod.get().showOwn() && entity == mc.getCameraEntity()
                && !mc.options.getCameraType().isFirstPerson() && !entity.isInvisible()) cir.setReturnValue(true);
    }
}
