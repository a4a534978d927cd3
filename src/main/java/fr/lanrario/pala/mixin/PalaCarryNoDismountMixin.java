/*
 * Keeps a server-side player mounted when the game asks whether they want to stop riding. A
 * captive always stays on. A carried player stays on only while PalaCouple reports that consent is
 * not required.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaCaptive;
import fr.lanrario.pala.core.PalaCarry;
import fr.lanrario.pala.core.PalaCouple;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** PalaCarry : un joueur capturé (ou porté, si le consentement n'est pas requis) ne peut pas descendre de lui-même. */
@Mixin(Player.class)
public abstract class PalaCarryNoDismountMixin {

	@Inject(method = "wantsToStopRiding", at = @At("HEAD"), cancellable = true)
	private void pala$stayCarried(CallbackInfoReturnable<Boolean> cir) {
		// `&&` binds tighter than `||`, so the test reads captive OR (consentFree AND carried).
		// Client-side players fall through to vanilla.
		if ((Object) this instanceof ServerPlayer player
				&& (PalaCaptive.isCaptive(player.getUUID())
						|| PalaCouple.consentFree() && PalaCarry.isCarried(player))) {
			// Forcing false at the head skips the vanilla answer, so the player's own dismount
			// request is ignored.
			cir.setReturnValue(false);
		}
	}
}
