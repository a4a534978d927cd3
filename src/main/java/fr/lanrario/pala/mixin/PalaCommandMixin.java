/*
 * Intercepts command execution at its head. A command runs unchanged when its source entity is not
 * a player, when the player is out of combat, when the player holds gamemaster permission, or when
 * PalaCombat allows the command. Otherwise it is cancelled and a popup shows the remaining combat
 * seconds.
 */
package fr.lanrario.pala.mixin;

import com.mojang.brigadier.ParseResults;

import fr.lanrario.pala.core.PalaCombat;
import fr.lanrario.pala.network.PalaPopup;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Combat : bloque les commandes non autorisées tant qu'un joueur est en combat. */
@Mixin(Commands.class)
public class PalaCommandMixin {

	@Inject(method = "performCommand", at = @At("HEAD"), cancellable = true)
	private void pala$combat(ParseResults<CommandSourceStack> parse, String command, CallbackInfo ci) {
		if (!(parse.getContext().getSource().getEntity() instanceof ServerPlayer player)) return; // console : intacte
		if (!PalaCombat.inCombat(player)) return;
		if (player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) return; // staff
		// One leading slash is removed, so typed and already-stripped forms are checked by
		// PalaCombat.allowed identically.
		if (PalaCombat.allowed(command.startsWith("/") ? command.substring(1) : command)) return;
		PalaPopup.send(player, "§cCommande indisponible en combat (" + PalaCombat.secondsLeft(player) + " s).");
		// Cancelling at the head means the command never executes.
		ci.cancel();
	}
}
