/*
 * Passes each name the Tab player list would display to PalaGenderClient.decorateTab, together
 * with that player's PlayerInfo, and displays the result instead.
 */
package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.PalaGenderClient;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Sexe du joueur, liste des joueurs (Tab) : le nom affiché reçoit le symbole et l'alliance. */
@Mixin(PlayerTabOverlay.class)
public abstract class SpcGenderTabMixin {

    @Inject(method = "getNameForDisplay", at = @At("RETURN"), cancellable = true)
    private void pala$genderSymbol(PlayerInfo info, CallbackInfoReturnable<Component> cir) {
        // Runs at RETURN, so decorateTab receives the name the game has already computed, and
        // whatever it returns is shown.
        cir.setReturnValue(PalaGenderClient.decorateTab(cir.getReturnValue(), info));
    }
}
