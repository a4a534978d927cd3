/*
 * Overrides two Player queries unconditionally, with no config check, so every player attacks at
 * full charge and never sweeps.
 */
package fr.lanrario.pala.mixin;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Old combat: no attack cooldown (always full strength) and no sweep attack. */
@Mixin({Player.class})
public class PalaOldCombatMixin {
    @Inject(method = {"getAttackStrengthScale"}, at = {@At("HEAD")}, cancellable = true)
    private void pala$fullStrength(float baseTime, CallbackInfoReturnable<Float> cir) {
        // Returning 1.0 at HEAD makes the charge fraction always full, so hits scaled by it never
        // weaken when clicking fast.
        cir.setReturnValue(1.0f);
    }

    @Inject(method = {"isSweepAttack"}, at = {@At("HEAD")}, cancellable = true)
    private void pala$noSweep(boolean attackStrengthComplete, boolean targetStanding, boolean lastHit, CallbackInfoReturnable<Boolean> cir) {
        // All three arguments are ignored; even a fully charged, grounded hit never sweeps.
        cir.setReturnValue(false);
    }
}
