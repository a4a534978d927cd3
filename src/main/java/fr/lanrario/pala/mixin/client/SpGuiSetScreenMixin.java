package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.sp.LanraRioClient;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Fait passer l'écran reçu par {@code setScreen} (à l'entrée et à chaque
 * réaffectation de l'argument) par {@link LanraRioClient#swapTitleScreen}.
 */
@Mixin(Gui.class)
public abstract class SpGuiSetScreenMixin {

    /**
     * Applied before the body runs, so the whole of setScreen sees the swapped screen.
     */
    @ModifyVariable(method = "setScreen", at = @At("HEAD"), argsOnly = true)
    private Screen lanrario$swapTitleScreenArg(Screen screen) {
        return LanraRioClient.swapTitleScreen(screen);
    }

    /**
     * require = 0 lets this apply nowhere without failing if setScreen never reassigns its
     * argument. swapTitleScreen may then see one screen twice.
     */
    @ModifyVariable(method = "setScreen", at = @At("STORE"), argsOnly = true, require = 0)
    private Screen lanrario$swapTitleScreenStored(Screen screen) {
        return LanraRioClient.swapTitleScreen(screen);
    }
}
