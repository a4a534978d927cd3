package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.ScreenshotButtonsMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.ClickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Garde-fou des boutons de capture d'écran : les clics sont interceptés à la racine
 * ({@code defaultHandleGameClickEvent}), où qu'on clique. Même si le handler du mod
 * échoue, les événements du mod sont annulés.
 */
@Mixin(Screen.class)
public abstract class SpcScreenshotClickGuardMixin {

    /**
     * Static hook at the root of game click handling, so it sees clicks from every screen, not
     * only the chat.
     */
    @Inject(method = "defaultHandleGameClickEvent", at = @At("HEAD"), cancellable = true)
    private static void pala$keepScreenshotClick(ClickEvent event, Minecraft minecraft, Screen screen,
                                                 CallbackInfo ci) {
        // If handleClick throws, the mod's own events are still cancelled, so vanilla never acts
        // on them.
        try {
            // Only events handled by the mod are cancelled. All others reach vanilla.
            if (ScreenshotButtonsMod.handleClick(event)) ci.cancel();
        } catch (Throwable t) {
            // handleClick a échoué : on annule quand même si l'événement vient du mod.
            if (ScreenshotButtonsMod.isOurs(event)) ci.cancel();
        }
    }
}
