// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class HopperMenu extends AbstractContainerMenu {
    public static final int CONTAINER_SIZE = 5;
    private final Container hopper;

    public HopperMenu(int containerId, Inventory inventory) { this(containerId, inventory, new SimpleContainer(CONTAINER_SIZE)); }

    public HopperMenu(int containerId, Inventory inventory, Container container) {
        super(MenuType.HOPPER, containerId);
        this.hopper = container;
        checkContainerSize(container, CONTAINER_SIZE);
        container.startOpen(inventory.player);
        for (int i = 0; i < CONTAINER_SIZE; i++) addSlot(new Slot(container, i, 44 + i * 18, 20));
        addStandardInventorySlots(inventory, 8, 51);
    }

    @Override public boolean stillValid(Player player) { return hopper.stillValid(player); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack original = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            original = stack.copy();
            if (index < hopper.getContainerSize()) {
                if (!moveItemStackTo(stack, hopper.getContainerSize(), slots.size(), true)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, 0, hopper.getContainerSize(), false)) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
        }
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        hopper.stopOpen(player);
    }
}
