/*
 * While TimeChangerMod is active, the time of day read from the client-side world is passed
 * through TimeChangerMod.transform, and that result is returned instead.
 */
package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.TimeChangerMod;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** TimeChanger : l'heure du jour que rapporte le monde client (le serveur garde la vraie). */
@Mixin(Level.class)
public abstract class SpcTimeChangerMixin {

    @Inject(method = "getDayTime", at = @At("RETURN"), cancellable = true)
    private void pala$dayTime(CallbackInfoReturnable<Long> cir) {
        // The cast to Object allows the ClientLevel test inside a Level mixin, and that test
        // leaves server worlds on their real time.
        if ((Object) this instanceof ClientLevel && TimeChangerMod.active()) cir.setReturnValue(TimeChangerMod.transform(cir.getReturnValueJ()));
    }
}
