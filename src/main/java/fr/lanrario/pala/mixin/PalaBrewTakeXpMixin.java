/*
 * Runs after a player takes a stack out of a brewing stand's potion slot. It reads the
 * pala:brewed_xp value that PalaBrewXpMixin wrote, removes the mark and gives that amount of
 * alchimiste XP through PalaJobs.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaJobs;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Donne l'XP d'alchimiste au joueur qui retire une potion brassée, puis efface la marque.
@Mixin(targets = "net.minecraft.world.inventory.BrewingStandMenu$PotionSlot")
public class PalaBrewTakeXpMixin {
    @Inject(method = "onTake", at = @At("TAIL"))
    private void pala$brewedPotionXp(Player player, ItemStack stack, CallbackInfo callbackInfo) {
        // Client-side takes and empty stacks give nothing.
        if (!(player instanceof ServerPlayer serverPlayer) || stack.isEmpty()) {
            return;
        }

        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // Potions without the mark, such as ones placed in and taken back unbrewed, give no XP.
        if (!data.copyTag().contains("pala:brewed_xp")) {
            return;
        }

        // Read before removal, since the key is gone once the update below runs.
        double xp = data.copyTag().getDoubleOr("pala:brewed_xp", 0.0D);
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.remove("pala:brewed_xp"));
        CustomData updated = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // If the mark was the only custom data, the component is removed entirely rather than left
        // empty, so the potion matches ones that were never marked.
        if (updated.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        }

        // Zero or negative amounts are never passed on.
        if (xp > 0.0D) {
            PalaJobs.addXp(serverPlayer, "alchimiste", xp);
        }
    }
}
