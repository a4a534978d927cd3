// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class StackedItemContents {
    private final Map<Item, Integer> amounts = new HashMap<>();

    public void accountSimpleStack(ItemStack stack) {
        if (!stack.isEmpty() && !stack.isDamaged() && !stack.isEnchanted()) amounts.merge(stack.getItem(), stack.getCount(), Integer::sum);
    }
}
