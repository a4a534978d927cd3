package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaCaptive;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Filtre les clics d'inventaire via {@link PalaCaptive} : un clic refusé est
 * annulé avant toute mutation, et le menu complet est renvoyé au client pour
 * qu'il reste synchronisé. Après chaque clic accepté, PalaCaptive fait son suivi.
 */
@Mixin(AbstractContainerMenu.class)
public abstract class PalaCaptiveMenuMixin {

    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void pala$ownerOnly(
            int slotId,
            int button,
            ContainerInput input,
            Player player,
            CallbackInfo ci
    ) {
        // Sending the full menu overrides the client's predicted change, which the server never
        // applied.
        if (PalaCaptive.denyClick((AbstractContainerMenu) (Object) this, slotId, button, input, player)) {
            ((AbstractContainerMenu) (Object) this).sendAllDataToRemote();
            ci.cancel();
        }
    }

    /**
     * TAIL is not reached after a cancel, so afterClick only sees accepted clicks.
     */
    @Inject(method = "clicked", at = @At("TAIL"))
    private void pala$trackedOnly(
            int slotId,
            int button,
            ContainerInput input,
            Player player,
            CallbackInfo ci
    ) {
        PalaCaptive.afterClick((AbstractContainerMenu) (Object) this, player);
    }
}
