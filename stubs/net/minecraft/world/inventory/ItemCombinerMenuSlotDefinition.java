// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;

public class ItemCombinerMenuSlotDefinition {
    private final List<SlotDefinition> slots;
    private final SlotDefinition resultSlot;

    ItemCombinerMenuSlotDefinition(List<SlotDefinition> slots, SlotDefinition resultSlot) {
        this.slots = slots;
        this.resultSlot = resultSlot;
    }

    public static Builder create() { return new Builder(); }

    public List<SlotDefinition> getSlots() { return slots; }

    public SlotDefinition getResultSlot() { return resultSlot; }

    public int getNumOfInputSlots() { return slots.size(); }

    public int getResultSlotIndex() { return resultSlot.slotIndex(); }

    public record SlotDefinition(int slotIndex, int x, int y, Predicate<ItemStack> mayPlace) {}

    public static class Builder {
        private final List<SlotDefinition> inputSlots = new ArrayList<>();
        private SlotDefinition resultSlot;

        public Builder withSlot(int index, int x, int y, Predicate<ItemStack> mayPlace) {
            inputSlots.add(new SlotDefinition(index, x, y, mayPlace));
            return this;
        }

        public Builder withResultSlot(int index, int x, int y) {
            resultSlot = new SlotDefinition(index, x, y, s -> false);
            return this;
        }

        /**
         * build here checks no indexes; the game's build throws IllegalArgumentException unless
         * input slots are numbered from 0 in order and the result slot's index comes right after
         * them.
         */
        public ItemCombinerMenuSlotDefinition build() { return new ItemCombinerMenuSlotDefinition(List.copyOf(inputSlots), resultSlot); }
    }
}
