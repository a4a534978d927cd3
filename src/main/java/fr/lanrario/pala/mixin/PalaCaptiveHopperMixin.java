/*
 * Makes both hopper transfer checks return false for stacks PalaCaptive reports as filled, so such
 * stacks are never moved by a hopper in either direction.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaCaptive;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Un entonnoir ne prend ni ne dépose un médaillon rempli.
 *
 * {@code canTakeItemFromContainer} bloque l'aspiration depuis un inventaire ;
 * {@code canPlaceItemInContainer} bloque le transfert vers un inventaire.
 */
@Mixin(HopperBlockEntity.class)
public abstract class PalaCaptiveHopperMixin {

    @Inject(method = "canTakeItemFromContainer", at = @At("HEAD"), cancellable = true)
    private static void pala$keepLocket(Container hopper, Container from, ItemStack stack,
                                        int slot, Direction dir,
                                        CallbackInfoReturnable<Boolean> cir) {
        // Answering false makes the hopper leave this stack in the source inventory.
        if (PalaCaptive.isFilled(stack)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "canPlaceItemInContainer", at = @At("HEAD"), cancellable = true)
    private static void pala$noPushLocket(Container to, ItemStack stack,
                                          int slot, Direction dir,
                                          CallbackInfoReturnable<Boolean> cir) {
        // Answering false keeps the stack in the hopper instead of pushing it to the target.
        if (PalaCaptive.isFilled(stack)) {
            cir.setReturnValue(false);
        }
    }
}
