/*
 * Moves tooltips placed by DefaultTooltipPositioner. Once the vanilla code has chosen a position,
 * ScrollTooltipsMod.adjust gets that position with the tooltip and screen heights, and its result
 * replaces the one returned.
 */
package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.ScrollTooltipsMod;

import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;

import org.joml.Vector2ic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** ScrollTooltips : la position d'une infobulle qui dépasse de l'écran reçoit le décalage de la molette. */
@Mixin(DefaultTooltipPositioner.class)
public abstract class SpcScrollTooltipsMixin {

    @Inject(method = "positionTooltip", at = @At("RETURN"), cancellable = true)
    private void pala$scroll(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth, int tooltipHeight,
                             CallbackInfoReturnable<Vector2ic> cir) {
        // Injected at RETURN, so adjust gets the position vanilla already computed, and callers
        // receive whatever adjust returns.
        cir.setReturnValue(ScrollTooltipsMod.adjust(cir.getReturnValue(), tooltipHeight, screenHeight));
    }
}
