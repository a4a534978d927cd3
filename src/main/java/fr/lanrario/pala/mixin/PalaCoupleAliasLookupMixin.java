/*
 * Lets getPlayerByName resolve a PalaCouple alias first. If byAlias returns a player, that player
 * is the result and the vanilla real-name lookup is skipped. Otherwise vanilla proceeds.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaCouple;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** PalaCouple : la recherche d'un joueur par nom accepte aussi son pseudonyme. */
@Mixin(PlayerList.class)
public abstract class PalaCoupleAliasLookupMixin {

	@Inject(method = "getPlayerByName", at = @At("HEAD"), cancellable = true)
	private void pala$byAlias(String name, CallbackInfoReturnable<ServerPlayer> cir) {
		// Any runtime exception from the alias lookup is swallowed, so a failure falls back to the
		// normal name search.
		try {
			ServerPlayer p = PalaCouple.byAlias(((PlayerList) (Object) this).getServer(), name);
			if (p != null) cir.setReturnValue(p);
		} catch (RuntimeException ignored) {}
	}
}
