/*
 * Replaces the constant 100 in three ChatComponent methods with ChatHistoryMod.limit(100), so the
 * message queue, the display queue and the recent-chat history all share the mod's limit; on any
 * error it reports the error and keeps 100.
 */
package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.ChatHistoryMod;

import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Historique du chat : la limite vanilla de 100 messages est remplacée par
 * {@code ChatHistoryMod.limit}.
 */
@Mixin(ChatComponent.class)
public abstract class SpcChatHistoryMixin {

    /**
     * One handler serves all three methods, so their caps cannot differ.
     */
    @ModifyConstant(method = {"addMessageToQueue", "addMessageToDisplayQueue", "addRecentChat"},
            constant = @Constant(intValue = 100))
    private int pala$historySize(int vanilla) {
        try {
            return ChatHistoryMod.limit(vanilla);
        } catch (Throwable t) { // toujours sans crash
            ChatHistoryMod m = ChatHistoryMod.get();
            if (m != null) m.disableAfterError(t);
            return vanilla;
        }
    }
}
