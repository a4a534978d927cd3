// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected final ContainerLevelAccess access;
    protected final Player player;
    protected final Container inputSlots;
    protected final ResultContainer resultSlots = new ResultContainer() {
        @Override public void setChanged() { ItemCombinerMenu.this.slotsChanged(this); }
    };
    private final int resultSlotIndex;

    protected ItemCombinerMenu(MenuType<?> menuType, int containerId, Inventory inventory, ContainerLevelAccess access, ItemCombinerMenuSlotDefinition slots) {
        super(menuType, containerId);
        this.access = access;
        this.player = inventory.player;
        this.inputSlots = createContainer(slots.getNumOfInputSlots());
        this.resultSlotIndex = slots.getResultSlotIndex();
        for (ItemCombinerMenuSlotDefinition.SlotDefinition def : slots.getSlots()) {
            addSlot(new Slot(inputSlots, def.slotIndex(), def.x(), def.y()) {
                @Override public boolean mayPlace(ItemStack stack) { return def.mayPlace().test(stack); }
            });
        }
        ItemCombinerMenuSlotDefinition.SlotDefinition result = slots.getResultSlot();
        addSlot(new Slot(resultSlots, result.slotIndex(), result.x(), result.y()) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player player) { return ItemCombinerMenu.this.mayPickup(player, hasItem()); }
            @Override public void onTake(Player player, ItemStack stack) { ItemCombinerMenu.this.onTake(player, stack); }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    private SimpleContainer createContainer(int size) {
        return new SimpleContainer(size) {
            @Override public void setChanged() {
                super.setChanged();
                ItemCombinerMenu.this.slotsChanged(this);
            }
        };
    }

    protected abstract boolean mayPickup(Player player, boolean hasStack);

    protected abstract void onTake(Player player, ItemStack stack);

    protected abstract boolean isValidBlock(BlockState state);

    public abstract void createResult();

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == inputSlots) createResult();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        access.execute((level, pos) -> clearContainer(player, inputSlots));
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> isValidBlock(level.getBlockState(pos)) && player.canInteractWithBlock(pos, 4.0), true);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack original = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            original = stack.copy();
            int invStart = resultSlotIndex + 1, invEnd = invStart + 36;
            if (index == resultSlotIndex) {
                if (!moveItemStackTo(stack, invStart, invEnd, true)) return ItemStack.EMPTY;
                slot.onQuickCraft(stack, original);
            } else if (index >= invStart && index < invEnd) {
                // Inventory stacks only try the input slots here. If none accepts the stack, the
                // move fails. The game's item-combiner menu falls back to moving stacks between
                // the main inventory and the hotbar.
                if (!moveItemStackTo(stack, 0, resultSlotIndex, false)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, invStart, invEnd, false)) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, stack);
        }
        return original;
    }

    public int getResultSlot() { return resultSlotIndex; }
}
