/*
 * Adds per-message chat-head state to GuiMessage and exposes it through ChatHeadOwner. On the
 * first splitLines while ChatHeadsMod is active, the sender is resolved from the message content;
 * if one is found, this and every later split is narrowed by ChatHeadsMod.OFFSET. After each
 * split, the first wrapped line is stored for readers.
 */
package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.ChatHeadOwner;
import fr.lanrario.pala.client.spc.feature.impl.ChatHeadsMod;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Porte deux données sur chaque GuiMessage :
 *  - {@code pala$head} : la tête de l'expéditeur, résolue une fois depuis le
 *    contenu avant le wrapping ; la largeur de coupe est alors réduite de 10.
 *  - {@code pala$firstLine} : première ligne produite par splitLines.
 */
@Mixin(GuiMessage.class)
public abstract class SpcChatHeadsMessageMixin implements ChatHeadOwner {

    @Shadow
    public abstract Component content();

    @Unique private PlayerInfo pala$head;
    /**
     * A separate flag is needed because a null head is a valid result, so a null head cannot mean
     * "not yet tried"; a failed lookup is never retried.
     */
    @Unique private boolean pala$headResolved;
    @Unique private FormattedCharSequence pala$firstLine;

    @Override public PlayerInfo pala$chatHead() { return pala$head; }

    @Override public FormattedCharSequence pala$chatHeadFirstLine() { return pala$firstLine; }

    @ModifyVariable(method = "splitLines", at = @At("HEAD"), argsOnly = true)
    private int pala$narrowForHead(int width) {
        try {
            // While the mod is inactive, no resolution happens, so the lookup runs on the first
            // split made after it becomes active.
            if (!ChatHeadsMod.active()) return width;
            if (!pala$headResolved) {
                pala$headResolved = true;
                pala$head = ChatHeadsMod.resolve(content());
            }
            // Width minus OFFSET, kept at least 1 so a very narrow chat never asks for zero or
            // negative width; with no head, the vanilla width is used.
            return pala$head == null ? width : Math.max(1, width - ChatHeadsMod.OFFSET);
        } catch (Throwable t) { // ne JAMAIS crasher le chat
            // Any failure is reported to the mod instance, if there is one, and the vanilla width
            // is returned.
            ChatHeadsMod m = ChatHeadsMod.get();
            if (m != null) m.disableAfterError(t);
            return width;
        }
    }

    @Inject(method = "splitLines", at = @At("RETURN"))
    private void pala$rememberFirstLine(Font font, int width,
            CallbackInfoReturnable<List<FormattedCharSequence>> cir) {
        List<FormattedCharSequence> lines = cir.getReturnValue();
        // Null or empty output stores null; each split overwrites this value, so it follows the
        // latest wrapping.
        pala$firstLine = lines == null || lines.isEmpty() ? null : lines.get(0);
    }
}
