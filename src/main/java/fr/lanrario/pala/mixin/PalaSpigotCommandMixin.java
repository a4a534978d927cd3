/*
 * Sits in front of vanilla command execution and lets SpigotFeatures veto commands coming from
 * players. Sources that are not a ServerPlayer, such as the console or command blocks, are never
 * vetoed here.
 */
package fr.lanrario.pala.mixin;

import com.mojang.brigadier.ParseResults;

import fr.lanrario.pala.spigot.SpigotFeatures;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Commands run by players are dropped when {@link SpigotFeatures#blockCommand}
 * rejects them. */
@Mixin({Commands.class})
public class PalaSpigotCommandMixin {
    @Inject(method = {"performCommand"}, at = {@At("HEAD")}, cancellable = true)
    private void pala$antiE(ParseResults<CommandSourceStack> parse, String command, CallbackInfo ci) {
        CommandSourceStack source = parse.getContext().getSource();
        // SpigotFeatures receives the raw command string, not the parsed tree, together with the
        // player.
        if (source.getEntity() instanceof ServerPlayer sp && source.isPlayer() && SpigotFeatures.blockCommand(sp, command)) {
            // Cancelling drops the command silently in this hook; any feedback to the player has
            // to come from SpigotFeatures.
            ci.cancel();
        }
    }
}
