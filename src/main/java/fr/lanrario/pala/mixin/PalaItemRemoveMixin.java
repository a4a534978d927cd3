package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaItemStacker;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets piles survive a discard: when a stacked {@link ItemEntity} is about to be
 * discarded on the server, {@link PalaItemStacker#refill} may refill it from the
 * pile, in which case the removal is cancelled.
 */
@Mixin(Entity.class)
public abstract class PalaItemRemoveMixin {
    /**
     * Runs at HEAD of Entity.remove, so cancelling here leaves the entity fully in the world with
     * nothing torn down.
     */
    @Inject(method = "remove", at = @At("HEAD"), cancellable = true)
    private void pala$refillPile(Entity.RemovalReason reason, CallbackInfo ci) {
        // Only plain discards on the server qualify. Kills, unloads and client-side removals
        // always go through, and a discard is cancelled only when refill reports true.
        if (reason == Entity.RemovalReason.DISCARDED && (Object) this instanceof ItemEntity item && !item.level().isClientSide() && PalaItemStacker.refill(item)) {
            ci.cancel();
        }
    }
}
