/*
 * Sends both the String and the FormattedCharSequence forms of text drawn by GuiGraphicsExtractor
 * through NickHiderMod.replace first, so every caller of these two overloads draws the replaced
 * text.
 */
package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.NickHiderMod;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** NickHider : le texte dessiné (les Component passent par leur séquence de rendu). */
@Mixin(GuiGraphicsExtractor.class)
public abstract class SpcNickHiderMixin {

    /**
     * HEAD with argsOnly rewrites the text parameter itself, so the rest of the method works on
     * the replaced value.
     */
    @ModifyVariable(method = "text(Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)V", at = @At("HEAD"), argsOnly = true)
    private String pala$nick(String text) {
        return NickHiderMod.replace(text);
    }

    @ModifyVariable(method = "text(Lnet/minecraft/client/gui/Font;Lnet/minecraft/util/FormattedCharSequence;IIIZ)V", at = @At("HEAD"), argsOnly = true)
    private FormattedCharSequence pala$nick(FormattedCharSequence text) {
        return NickHiderMod.replace(text);
    }
}
