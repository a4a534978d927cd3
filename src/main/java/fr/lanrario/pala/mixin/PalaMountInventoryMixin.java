package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaMounts;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Mounts handled by {@link PalaMounts} never open the vanilla horse screen;
 * a rider gets the mount inventory from PalaMounts instead. */
@Mixin({AbstractHorse.class})
public class PalaMountInventoryMixin {
    @Inject(method = {"openCustomInventoryScreen"}, at = {@At("HEAD")}, cancellable = true)
    private void pala$mountInventory(Player player, CallbackInfo ci) {
        AbstractHorse self = (AbstractHorse)(Object)this;
        if (!PalaMounts.isMount(self)) return;
        // Cancelled before the passenger check, so a handled mount never opens the vanilla screen,
        // even for a player who is not riding it.
        ci.cancel();
        // Only a server-side player riding this mount gets the PalaMounts inventory; anyone else
        // gets nothing.
        if (player instanceof ServerPlayer sp && self.hasPassenger(sp)) PalaMounts.openInventory(sp);
    }
}
