package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.PalaBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Masque le label « Too Expensive ! » de l'écran d'enclume quand le bloc visé est
 * une de nos enclumes custom : le seuil 40 utilisé par {@code extractLabels} est
 * remplacé par {@link Integer#MAX_VALUE}.
 */
@Mixin(AnvilScreen.class)
public abstract class SpAnvilScreenMixin {

    /**
     * Replaces every int literal 40 in extractLabels, not just the expense threshold.
     */
    @ModifyConstant(
        method = "extractLabels",
        constant = @Constant(intValue = 40)
    )
    private int pala$noTooExpensiveLabel(int limit) {
        // Any runtime failure falls back to the vanilla threshold, so the label shows as usual.
        try {
            Minecraft mc = Minecraft.getInstance();
            // The anvil is identified from the block under the crosshair at render time, not from
            // the menu itself.
            if (!(mc.hitResult instanceof BlockHitResult hit) || mc.level == null) {
                return limit;
            }
            Block block = mc.level.getBlockState(hit.getBlockPos()).getBlock();
            if (block != PalaBlocks.AMETHYST_ANVIL
                    && block != PalaBlocks.TITANE_ANVIL
                    && block != PalaBlocks.PALADIUM_ANVIL) {
                return limit;
            }
            // Seuil jamais atteint : le label n'est plus affiché.
            return Integer.MAX_VALUE;
        } catch (RuntimeException e) {
            return limit;
        }
    }
}
