/*
 * Makes Minecraft.createTitle return LanraRioClient.windowTitle() instead of the vanilla title,
 * and logs the title only the first time it is computed.
 */
package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.client.sp.LanraRioClient;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Titre de la fenêtre remplacé par {@link LanraRioClient#windowTitle()} ; le
 * titre est journalisé une seule fois.
 */
@Mixin(Minecraft.class)
public abstract class SpMinecraftTitleMixin {

    /**
     * Static and never reset, so it covers every call for the whole process; titles computed later
     * are applied but not logged.
     */
    @Unique private static boolean lanrario$titleLogged = false;

    @Inject(method = "createTitle", at = @At("HEAD"), cancellable = true)
    private void lanrario$customWindowTitle(CallbackInfoReturnable<String> cir) {
        String title = LanraRioClient.windowTitle();
        // Setting a return value in a cancellable HEAD injection skips the vanilla body entirely.
        cir.setReturnValue(title);
        if (!lanrario$titleLogged) {
            lanrario$titleLogged = true;
            Pala.LOGGER.info("[LanraRio Client] Titre de fenêtre : {}", title);
        }
    }
}
