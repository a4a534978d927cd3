// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Fills item render states; the stand-in gives every non-empty stack one plain layer. */
public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext, Level level, LivingEntity owner, int seed) {
        output.clear();
        if (stack.isEmpty()) return;
        output.displayContext = displayContext;
        output.newLayer();
    }
}
