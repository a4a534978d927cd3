package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.NickHiderMod;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.FormattedText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** NickHider : les largeurs mesurées sont celles du texte remplacé, pour centrer et couper comme il est dessiné. */
@Mixin(Font.class)
public abstract class SpcNickHiderWidthMixin {

    @ModifyVariable(method = "width(Ljava/lang/String;)I", at = @At("HEAD"), argsOnly = true)
    private String pala$nick(String text) {
        return NickHiderMod.replace(text);
    }

    @ModifyVariable(method = "width(Lnet/minecraft/network/chat/FormattedText;)I", at = @At("HEAD"), argsOnly = true)
    private FormattedText pala$nick(FormattedText text) {
        return NickHiderMod.replace(text);
    }
}
