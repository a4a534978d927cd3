/*
 * Rewrites the online-name list that CommandSourceStack returns for command suggestions. For each
 * online player with a PalaCouple alias, every entry equal to their real name, ignoring case, is
 * replaced by the alias.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaCouple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** PalaCouple : les pseudonymes remplacent les vrais noms dans l'autocomplétion des commandes. */
@Mixin(CommandSourceStack.class)
public abstract class PalaCoupleAliasNamesMixin {

	@Inject(method = "getOnlinePlayerNames", at = @At("RETURN"), cancellable = true)
	private void pala$aliasNames(CallbackInfoReturnable<Collection<String>> cir) {
		try {
			MinecraftServer server = ((CommandSourceStack) (Object) this).getServer();
			if (server == null) return;
			// Working on a copy leaves the collection returned by vanilla untouched.
			List<String> out = new ArrayList<>(cir.getReturnValue());
			boolean changed = false;
			for (ServerPlayer p : server.getPlayerList().getPlayers()) {
				String alias = PalaCouple.aliasOf(p);
				if (alias == null) continue;
				String real = p.getName().getString();
				for (int i = 0; i < out.size(); i++) {
					// Matching ignores case and replaces every equal entry, not just the first.
					if (out.get(i).equalsIgnoreCase(real)) {
						out.set(i, alias);
						changed = true;
					}
				}
			}
			// The return value is swapped only when a replacement happened. Exceptions are
			// swallowed, so suggestions fall back to vanilla names.
			if (changed) cir.setReturnValue(out);
		} catch (RuntimeException ignored) {}
	}
}
