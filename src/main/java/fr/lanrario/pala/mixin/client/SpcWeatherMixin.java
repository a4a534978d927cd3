package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.WeatherMod;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Météo : substitue les intensités de pluie / orage quand {@link WeatherMod} fournit
 * une valeur (négative = pas de substitution).
 *
 * On ne surcharge QUE sur un {@link ClientLevel} : le côté serveur continue de lire
 * la vraie valeur.
 */
@Mixin(Level.class)
public abstract class SpcWeatherMixin {

    @Inject(method = "getRainLevel", at = @At("HEAD"), cancellable = true)
    private void pala$rain(float partialTick, CallbackInfoReturnable<Float> ci) {
        // Only client levels are overridden. Server levels keep returning the real weather.
        if ((Object) this instanceof ClientLevel) {
            float override = fr.lanrario.pala.client.spc.feature.impl.WeatherMod.rainLevel();
            // A negative value means no override. Zero is a real override that forces zero rain.
            if (override >= 0.0F) ci.setReturnValue(override);
        }
    }

    @Inject(method = "getThunderLevel", at = @At("HEAD"), cancellable = true)
    private void pala$thunder(float partialTick, CallbackInfoReturnable<Float> ci) {
        if ((Object) this instanceof ClientLevel) {
            float override = fr.lanrario.pala.client.spc.feature.impl.WeatherMod.thunderLevel();
            // Same rule as rain: negative keeps vanilla, zero forces no thunder.
            if (override >= 0.0F) ci.setReturnValue(override);
        }
    }
}
