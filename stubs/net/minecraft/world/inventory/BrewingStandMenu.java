// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class BrewingStandMenu extends AbstractContainerMenu {
    private final Container brewingStand;
    private final ContainerData brewingStandData;

    public BrewingStandMenu(int containerId, Inventory inventory) { this(containerId, inventory, new SimpleContainer(5), new SimpleContainerData(2)); }

    public BrewingStandMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(MenuType.BREWING_STAND, containerId);
        checkContainerSize(container, 5);
        checkContainerDataCount(data, 2);
        this.brewingStand = container;
        this.brewingStandData = data;
        addSlot(new PotionSlot(container, 0, 56, 51));
        addSlot(new PotionSlot(container, 1, 79, 58));
        addSlot(new PotionSlot(container, 2, 102, 51));
        // Slot 3 is a plain slot here and takes any item, whereas the game uses an ingredient slot
        // that accepts only brewing ingredients.
        addSlot(new Slot(container, 3, 79, 17));
        addSlot(new Slot(container, 4, 17, 17) {
            @Override public boolean mayPlace(ItemStack stack) { return stack.is(Items.BLAZE_POWDER); }
        });
        addDataSlots(data);
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override public boolean stillValid(Player player) { return brewingStand.stillValid(player); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack original = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            original = stack.copy();
            if (index < 5) {
                if (!moveItemStackTo(stack, 5, 41, true)) return ItemStack.EMPTY;
                slot.onQuickCraft(stack, original);
            } else if (PotionSlot.mayPlaceItem(stack)) {
                if (!moveItemStackTo(stack, 0, 3, false)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, 3, 5, false)) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, original);
        }
        return original;
    }

    static class PotionSlot extends Slot {
        public PotionSlot(Container container, int slot, int x, int y) { super(container, slot, x, y); }

        @Override public boolean mayPlace(ItemStack stack) { return mayPlaceItem(stack); }

        @Override public int getMaxStackSize() { return 1; }

        @Override
        public void onTake(Player player, ItemStack stack) {
            // This only defers to the base slot, whereas the game's potion slot also triggers the
            // brewed-potion advancement criterion for a server player.
            super.onTake(player, stack);
        }

        public static boolean mayPlaceItem(ItemStack stack) {
            return stack.is(Items.POTION) || stack.is(Items.SPLASH_POTION) || stack.is(Items.LINGERING_POTION) || stack.is(Items.GLASS_BOTTLE);
        }
    }
}
