/*
 * Hooks the server's delivery of a chat message to this player and, when the noChatReports config
 * flag is set, replaces it with a system message; otherwise the vanilla signed path runs
 * unchanged.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaConfig;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.OutgoingChatMessage;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** No chat reports: when enabled, chat messages are sent to the player as
 * decorated, unsigned system messages. */
@Mixin({ServerPlayer.class})
public abstract class PalaNoChatReportsMixin {
    @Inject(method = {"sendChatMessage"}, at = {@At("HEAD")}, cancellable = true)
    private void pala$unsigned(OutgoingChatMessage message, boolean filtered, ChatType.Bound bound, CallbackInfo ci) {
        if (!PalaConfig.get().noChatReports) return;
        ((ServerPlayer)(Object)this).sendSystemMessage(bound.decorate(message.content()), false);
        // Cancelling skips vanilla's signed send, so the player receives only the system copy,
        // never both.
        ci.cancel();
    }
}
