/*
 * Hooks chat rendering so that each drawn line is reported to ChatHeadsMod, preceded by a drawHead
 * call and shifted right by textOffset. A final endLines call follows once the render method
 * returns. For each line the calls come in order: beginLine when its content is read, then
 * drawHead and textOffset when it is drawn.
 */
package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.ChatHeadsMod;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * ChatHeadsMod : chaque ligne du tchat dessinée est décalée de la place de la tête, et la tête est
 * peinte devant la première ligne du message (voir SpcChatHeadsMessageMixin, qui rétrécit la ligne).
 */
@Mixin(ChatComponent.class)
public abstract class SpcChatHeadsLineMixin {

    @Redirect(method = "extractRenderState", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/multiplayer/chat/GuiMessage$Line;content()Lnet/minecraft/util/FormattedCharSequence;"))
    private FormattedCharSequence pala$beginLine(GuiMessage.Line line) {
        ChatHeadsMod.beginLine(line);
        return line.content();
    }

    @Redirect(method = "extractRenderState", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;text(Lnet/minecraft/client/gui/Font;Lnet/minecraft/util/FormattedCharSequence;III)V"))
    private void pala$drawLine(GuiGraphicsExtractor graphics, Font font, FormattedCharSequence text, int x, int y, int color) {
        // The alpha byte (0 to 255) is scaled to 0 to 1. For example, a line fading at alpha 128
        // passes about 0.5, so the head fades with the text.
        ChatHeadsMod.drawHead(graphics, y, ARGB.alpha(color) / 255.0F, text);
        graphics.text(font, text, x + ChatHeadsMod.textOffset(text), y, color);
    }

    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void pala$endLines(CallbackInfo ci) {
        ChatHeadsMod.endLines();
    }
}
