package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.GuiTweaksMod;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screen.class)
public abstract class SpcScreenMixin {

    /**
     * Mods préférences → interface : remplace le fond transparent vanilla quand
     * {@link fr.lanrario.pala.client.spc.feature.impl.GuiTweaksMod} le prend en charge.
     * Le test d'éligibilité est porté par le mod lui-même.
     */
    @Inject(method = "extractTransparentBackground", at = @At("HEAD"), cancellable = true)
    private void pala$guiTweaks(GuiGraphicsExtractor graphics, CallbackInfo ci) {
        // The mod decides whether it handles this screen. True means it drew the background, so
        // vanilla's is skipped. False lets vanilla draw it.
        if (fr.lanrario.pala.client.spc.feature.impl.GuiTweaksMod
                .transparentBackground((Screen) (Object) this, graphics)) {
            ci.cancel();
        }
    }
}
