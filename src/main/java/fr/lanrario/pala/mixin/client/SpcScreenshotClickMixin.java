package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.ScreenshotButtonsMod;

import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Style;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Boutons de capture d'écran dans le chat. Injection à l'HEAD du handler de clic
 * du chat : hors insertion, le clic est d'abord proposé au mod ; s'il le traite,
 * le clic est consommé, sinon vanilla le gère inchangé. En cas d'erreur, le mod
 * est désactivé.
 */
@Mixin(ChatScreen.class)
public abstract class SpcScreenshotClickMixin {

    @Inject(method = "handleComponentClicked(Lnet/minecraft/network/chat/Style;Z)Z",
            at = @At("HEAD"), cancellable = true)
    private void pala$screenshotButton(Style style, boolean insert, CallbackInfoReturnable<Boolean> cir) {
        // Insertion clicks and clicks without a style go straight to vanilla.
        if (insert || style == null) return;
        try {
            // Returning true marks the click as consumed and skips vanilla's handler.
            if (ScreenshotButtonsMod.handleClick(style.getClickEvent())) cir.setReturnValue(true);
        } catch (Throwable t) {
            // Erreur : on coupe le mod et vanilla traite le clic.
            ScreenshotButtonsMod mod = ScreenshotButtonsMod.get();
            // The instance may be absent. In either case the click then falls through to vanilla.
            if (mod != null) mod.disableAfterError(t);
        }
    }
}
