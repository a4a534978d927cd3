/*
 * Lets a pickaxe whose god level is at least 10 mine axe and shovel blocks at a fixed speed and
 * with full drops. Below that level, or on other blocks, both checks fall back to the item's
 * normal tool behaviour.
 */
package fr.lanrario.pala.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Pioche Of God : à partir du niveau 10, mine aussi les blocs de hache et de pelle. */
public class GodPickaxeItem extends Item {
    /**
     * Returned as-is for multitool blocks, replacing the item's own speed for them.
     */
    private static final float MULTITOOL_SPEED = 8.0f;
    private static final int MULTITOOL_MIN_LEVEL = 10;

    private final int godLevel;

    public GodPickaxeItem(Properties properties, int godLevel) {
        super(properties);
        this.godLevel = godLevel;
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        if (isMultitool(state)) {
            return MULTITOOL_SPEED;
        }
        return super.getDestroySpeed(stack, state);
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        if (isMultitool(state)) {
            return true;
        }
        return super.isCorrectToolForDrops(stack, state);
    }

    /**
     * Example: level 9 on a log gives false and defers to super; level 10 on the same log gives
     * true.
     */
    private boolean isMultitool(BlockState state) {
        return godLevel >= MULTITOOL_MIN_LEVEL
                && (state.is(BlockTags.MINEABLE_WITH_AXE) || state.is(BlockTags.MINEABLE_WITH_SHOVEL));
    }
}
