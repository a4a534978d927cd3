/*
 * At the start of Screenshot.grab, swaps its message consumer for the one returned by
 * ScreenshotButtonsMod.wrap, so whatever grab reports goes through it.
 */
package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.ScreenshotButtonsMod;

import java.util.function.Consumer;

import net.minecraft.client.Screenshot;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Boutons de capture : le message de la capture est suivi de la ligne [copier] [envoyer] [ouvrir]. */
@Mixin(Screenshot.class)
public abstract class SpcScreenshotButtonsMixin {

    /**
     * The handler is static because a Mixin handler must match the static state of its target
     * method.
     */
    @ModifyVariable(method = "grab(Ljava/io/File;Lcom/mojang/blaze3d/pipeline/RenderTarget;Ljava/util/function/Consumer;)V",
            at = @At("HEAD"), argsOnly = true)
    private static Consumer<Component> pala$buttons(Consumer<Component> messageConsumer) {
        return ScreenshotButtonsMod.wrap(messageConsumer);
    }
}
