package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaItemStacker;

import net.minecraft.network.protocol.game.ClientboundTakeItemEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When a living collector picks up from a pile, the take packet sent to tracking
 * players carries at most one item less than the entity's count, so the client
 * does not clear and remove the pile's entity.
 */
@Mixin(LivingEntity.class)
public abstract class PalaItemTakeMixin {
    /**
     * Clamp example: with a count of 10 and an amount of 64, the packet says 9, so the client
     * keeps one item and the entity.
     */
    @Inject(method = "take", at = @At("HEAD"), cancellable = true)
    private void pala$keepPileOnClient(Entity item, int amount, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Only item entities that are still alive and a collector on a server level get here.
        // Every other take follows the vanilla path.
        if (!(item instanceof ItemEntity ie) || item.isRemoved() || !(self.level() instanceof ServerLevel level)) return;
        if (PalaItemStacker.extra(ie) <= 0) return; // non-pile: vanilla path untouched
        // The lower bound of 0 covers a count of 0, where count - 1 would be -1.
        int clamped = Math.max(0, Math.min(amount, ie.getItem().getCount() - 1));
        if (clamped == amount) return; // nothing to hold back: vanilla path
        level.getChunkSource().sendToTrackingPlayers(item,
                new ClientboundTakeItemEntityPacket(item.getId(), self.getId(), clamped));
        // Cancelling also skips vanilla's own packet, so tracking players get exactly one take
        // packet.
        ci.cancel();
    }
}
