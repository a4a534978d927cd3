/*
 * Gives SpigotFeatures a before-and-after pair of calls around vanilla's player attack, with the
 * same player and target passed to both.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.spigot.SpigotFeatures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Knockback: SpigotFeatures is called right before and right after a
 * player's attack. */
@Mixin({Player.class})
public class PalaSpigotKnockbackMixin {
    @Inject(method = {"attack"}, at = {@At("HEAD")})
    private void pala$kbBefore(Entity target, CallbackInfo ci) {
        SpigotFeatures.beforeAttack((Player)(Object)this, target);
    }

    // RETURN fires at every return point of attack, including early exits, so afterAttack follows
    // each beforeAttack unless the attack throws.
    @Inject(method = {"attack"}, at = {@At("RETURN")})
    private void pala$kbAfter(Entity target, CallbackInfo ci) {
        SpigotFeatures.afterAttack((Player)(Object)this, target);
    }
}
