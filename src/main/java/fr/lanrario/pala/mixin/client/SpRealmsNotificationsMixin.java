/*
 * Stops the Realms notification screen from drawing anything by cancelling its render-state
 * extraction.
 */
package fr.lanrario.pala.mixin.client;

import com.mojang.realmsclient.gui.screens.RealmsNotificationsScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Masque les notifications Realms (invitations, etc.) — on n'est pas sur Realms. */
@Mixin(RealmsNotificationsScreen.class)
public class SpRealmsNotificationsMixin {

    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void lanrario$hideRealmsNotifications(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole vanilla method on every frame; only drawing is
        // blocked, and this screen's other methods run as usual.
        ci.cancel();
    }
}
