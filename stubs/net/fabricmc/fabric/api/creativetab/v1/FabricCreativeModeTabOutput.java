// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class FabricCreativeModeTabOutput {
    private final List<ItemStack> displayStacks = new ArrayList<>();

    public void accept(ItemStack stack) { displayStacks.add(stack); }

    public void accept(ItemLike item) { accept(new ItemStack(item)); }

    public List<ItemStack> getDisplayStacks() { return displayStacks; }
}
