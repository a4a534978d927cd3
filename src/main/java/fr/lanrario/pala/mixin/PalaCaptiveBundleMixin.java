/*
 * Makes the vanilla bundle check refuse any stack PalaCaptive reports as a locket, so a locket can
 * never be put in a bundle.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaCaptive;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Un médaillon ne peut pas entrer dans une bourse.
 */
@Mixin(BundleContents.class)
public abstract class PalaCaptiveBundleMixin {

    @Inject(method = "canItemBeInBundle", at = @At("HEAD"), cancellable = true)
    private static void pala$noLocketInBundle(ItemStack stack,
                                              CallbackInfoReturnable<Boolean> cir) {
        // Only lockets are refused; every other item goes on to the vanilla rule.
        if (PalaCaptive.isLocket(stack)) {
            cir.setReturnValue(false);
        }
    }
}
