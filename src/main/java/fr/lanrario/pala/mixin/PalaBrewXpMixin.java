/*
 * Marks each newly brewed potion in a brewing stand with the configured alchemist XP. At the start
 * of doBrew it records which stack object sits in each of the three potion slots; at the end, each
 * non-empty slot holding a different object gets a pala:brewed_xp value, which PalaBrewTakeXpMixin
 * pays out on removal.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Marque les potions brassées avec l'XP d'alchimiste à donner lors du retrait.
@Mixin(BrewingStandBlockEntity.class)
public class PalaBrewXpMixin {
    // Potion stacks held before the brew; brewing replaces a transformed potion with a new stack.
    @Unique
    private static final ItemStack[] pala$stacksBefore = new ItemStack[3];

    /**
     * Stores references, not copies, so the TAIL hook can tell by identity which slots received a
     * new stack.
     */
    @Inject(method = "doBrew", at = @At("HEAD"))
    private static void pala$rememberPotions(ServerLevel level, BlockPos pos,
            BrewingStandBlockEntity brewingStand, CallbackInfo callbackInfo) {
        for (int i = 0; i < 3; i++) {
            pala$stacksBefore[i] = brewingStand.getItem(i);
        }
    }

    /**
     * Reads the config each brew; zero or less disables marking.
     */
    @Inject(method = "doBrew", at = @At("TAIL"))
    private static void pala$markBrewedPotions(ServerLevel level, BlockPos pos,
            BrewingStandBlockEntity brewingStand, CallbackInfo callbackInfo) {
        double xp = PalaConfig.get().alchemistBrewXp;
        if (xp <= 0.0D) {
            return;
        }

        for (int i = 0; i < 3; i++) {
            ItemStack stack = brewingStand.getItem(i);
            // Compared by reference: a slot whose stack object was replaced during the brew counts
            // as brewed, while an empty slot or one left with the same object is skipped.
            if (!stack.isEmpty() && stack != pala$stacksBefore[i]) {
                CustomData.update(DataComponents.CUSTOM_DATA, stack,
                        tag -> tag.putDouble("pala:brewed_xp", xp));
            }
        }
        // The stand is marked changed so the added custom data is saved.
        brewingStand.setChanged();
    }
}
