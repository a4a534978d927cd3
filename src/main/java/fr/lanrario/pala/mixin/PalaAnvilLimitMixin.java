package fr.lanrario.pala.mixin;

import fr.lanrario.pala.PalaBlocks;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.ItemCombinerMenuSlotDefinition;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Supprime la limite d'expérience de l'enclume (« Too Expensive ») pour les enclumes Pala.
 *
 * Dans AnvilMenu.createResult, la borne de coût vaut 40. On la rehausse à Integer.MAX_VALUE
 * UNIQUEMENT si l'enclume utilisée est une enclume Pala : les enclumes vanilla conservent leur limite.
 */
@Mixin(AnvilMenu.class)
public abstract class PalaAnvilLimitMixin extends ItemCombinerMenu {

    protected PalaAnvilLimitMixin(MenuType<?> type, int id, Inventory inventory,
                                  ContainerLevelAccess access,
                                  ItemCombinerMenuSlotDefinition slots) {
        super(type, id, inventory, access, slots);
    }

    /**
     * Targets the third literal 40 in createResult (ordinal 2, counted from 0); require = 0 lets
     * the game load if it is not found, and then every anvil keeps the vanilla limit.
     */
    @ModifyConstant(
            method = "createResult",
            constant = @Constant(intValue = 40, ordinal = 2),
            require = 0)
    private int pala$noTooExpensive(int original) {
        // `access` est hérité de ItemCombinerMenu ; sans bloc associé, la limite vanilla reste.
        boolean palaAnvil = this.access.evaluate(
                (level, pos) -> isPalaAnvil(level.getBlockState(pos).getBlock()), false);
        // Integer.MAX_VALUE means the cost comparison never triggers for Pala anvils.
        return palaAnvil ? Integer.MAX_VALUE : original;
    }

    private static boolean isPalaAnvil(Block block) {
        // Compares identity with three blocks, unlike PalaAnvilMixin's name test; a new Pala anvil
        // must be added here too.
        return block == PalaBlocks.AMETHYST_ANVIL
                || block == PalaBlocks.TITANE_ANVIL
                || block == PalaBlocks.PALADIUM_ANVIL;
    }
}
