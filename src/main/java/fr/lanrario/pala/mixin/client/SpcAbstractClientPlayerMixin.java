/*
 * Hook on the result of getSkin. The vanilla skin and the player go to CapeMod.apply, and the skin
 * is replaced only when a different object comes back.
 */
package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.CapeMod;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Cape : remplace la skin renvoyée par getSkin quand CapeMod la modifie. */
@Mixin(AbstractClientPlayer.class)
public abstract class SpcAbstractClientPlayerMixin {

    @Inject(method = "getSkin", at = @At("RETURN"), cancellable = true)
    private void pala$cape(CallbackInfoReturnable<PlayerSkin> cir) {
        PlayerSkin skin = cir.getReturnValue();
        PlayerSkin patched = CapeMod.apply((Player) (Object) this, skin);
        // Comparison by reference: if CapeMod returns the same instance, the vanilla result is
        // kept, while any other object replaces it, even an equal one.
        if (patched != skin) cir.setReturnValue(patched);
    }
}
