// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world;

import com.mojang.serialization.Codec;
import net.minecraft.world.item.ItemStack;

public record ItemStackWithSlot(int slot, ItemStack stack) {
    public static final Codec<ItemStackWithSlot> CODEC = ItemStack.slotCodec();

    public boolean isValidInContainer(int size) { return slot >= 0 && slot < size; }
}
