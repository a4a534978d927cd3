/*
 * Mixin on the furnace result slot that hooks the end of onTake and hands the taken stack to
 * PalaJobs.onSmeltTake, but only when the taker is a server-side player.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaJobs;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.FurnaceResultSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Gain d'XP de métier quand le résultat d'une cuisson est récupéré dans un four. */
@Mixin(FurnaceResultSlot.class)
public class PalaSmeltXpMixin {

    /**
     * TAIL injection runs after the slot's own onTake body has finished.
     */
    @Inject(method = "onTake", at = @At("TAIL"))
    private void pala$smeltXp(Player player, ItemStack stack, CallbackInfo ci) {
        // The instanceof check skips client-side players, so only ServerPlayer takes reach
        // PalaJobs.
        if (player instanceof ServerPlayer sp) PalaJobs.onSmeltTake(sp, stack);
    }
}
