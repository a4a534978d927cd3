/*
 * Replaces a server player's display name with a couple label whenever PalaCouple reports a couple
 * owner for that player's UUID. The label is built from the owner name, the player's PalaGender
 * and the style of the vanilla name.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaCouple;
import fr.lanrario.pala.core.PalaGender;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** PalaCouple : le nom affiché d'un joueur en couple porte le libellé du couple. */
@Mixin(Player.class)
public abstract class PalaCoupleDisplayNameMixin {

	@Inject(method = "getDisplayName", at = @At("RETURN"), cancellable = true)
	private void pala$coupleName(CallbackInfoReturnable<Component> cir) {
		// Client-side players keep the vanilla name.
		if (!((Object) this instanceof ServerPlayer player)) return;
		try {
			String owner = PalaCouple.coupleOwnerName(player.getUUID());
			if (owner != null) {
				// Passing the original style keeps the formatting already on the vanilla name. A
				// null original passes a null style.
				Component original = cir.getReturnValue();
				cir.setReturnValue(PalaCouple.nameLabel(owner, PalaGender.of(player),
						original == null ? null : original.getStyle()));
			}
		} catch (RuntimeException ignored) {} // une erreur ne casse pas l'affichage du nom
	}
}
