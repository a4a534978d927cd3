package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.ScrollTooltipsMod;
import fr.lanrario.pala.client.spc.feature.impl.ZoomMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** La molette : le zoom la prend en jeu (au lieu de la barre d'action), une infobulle haute sur un écran. */
@Mixin(MouseHandler.class)
public abstract class SpcMouseScrollMixin {

    @Shadow @Final private Minecraft minecraft;

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void pala$scroll(double scrollX, double scrollY, CallbackInfo ci) {
        if (minecraft.gui.screen() == null ? ZoomMod.onScroll(scrollY) : ScrollTooltipsMod.onScroll(scrollY)) ci.cancel();
    }
}
