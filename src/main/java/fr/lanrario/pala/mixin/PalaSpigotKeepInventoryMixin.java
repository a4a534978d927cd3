/*
 * Both death hooks ask SpigotFeatures.keepInventory about the same player, passing true for the
 * item check and false for the experience check, so the two decisions can differ.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.spigot.SpigotFeatures;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keep inventory: when SpigotFeatures allows it, no equipment is dropped and
 * no experience is dropped on death. */
@Mixin({Player.class})
public class PalaSpigotKeepInventoryMixin {
    @Inject(method = {"dropEquipment"}, at = {@At("HEAD")}, cancellable = true)
    private void pala$keepItems(ServerLevel level, CallbackInfo ci) {
        // Cancelling at HEAD leaves the inventory untouched because vanilla's drop never runs.
        if (SpigotFeatures.keepInventory((Player)(Object)this, true)) ci.cancel();
    }

    @Inject(method = {"getBaseExperienceReward"}, at = {@At("HEAD")}, cancellable = true)
    private void pala$keepXp(ServerLevel level, CallbackInfoReturnable<Integer> cir) {
        // A reward of 0 means no orbs spawn. PalaRankXpMixin also hooks this method on Player, and
        // either hook returning 0 gives the same result.
        if (SpigotFeatures.keepInventory((Player)(Object)this, false)) cir.setReturnValue(0);
    }
}
