/*
 * Forwards every client attack to ParticleMultiplierMod before vanilla processes it. The hook does
 * not cancel, so the attack itself is unchanged.
 */
package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.ParticleMultiplierMod;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** ParticleMultiplierMod — déclenchement à chaque attaque du joueur. */
@Mixin(MultiPlayerGameMode.class)
public abstract class SpcGameModeMixin {

    /**
     * HEAD runs before any vanilla attack logic, whatever happens to the attack afterwards.
     */
    @Inject(method = "attack", at = @At("HEAD"))
    private void pala$particles(Player player, Entity target, CallbackInfo ci) {
        // Only the target is passed on; the attacking player argument is not used.
        ParticleMultiplierMod.onAttack(target);
    }
}
