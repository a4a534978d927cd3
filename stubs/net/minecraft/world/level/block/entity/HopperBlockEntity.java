// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.block.entity;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/** Five slots; every 8 ticks pushes one item into the container below, then pulls one from above (container or dropped items). */
public class HopperBlockEntity extends BaseContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);
    private int cooldownTime = -1;

    public HopperBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.HOPPER, pos, state); }

    @Override public int getContainerSize() { return items.size(); }
    @Override protected Component getDefaultName() { return Component.translatable("container.hopper"); }
    @Override protected NonNullList<ItemStack> getItems() { return items; }
    @Override protected void setItems(NonNullList<ItemStack> items) { this.items = items; }
    @Override protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) { return new HopperMenu(containerId, inventory, this); }

    @Override protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        cooldownTime = input.getIntOr("TransferCooldown", -1);
    }

    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putInt("TransferCooldown", cooldownTime);
    }

    /**
     * This stub never checks the hopper's enabled state, so unlike vanilla, redstone power does
     * not lock it.
     */
    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        if (--hopper.cooldownTime > 0) return;
        hopper.cooldownTime = 0;
        boolean moved = !hopper.isEmpty() && ejectItems(level, pos, hopper);
        if (!hopper.inventoryFull()) moved |= suckInItems(level, hopper);
        if (moved) {
            hopper.cooldownTime = 8;
            hopper.setChanged();
        }
    }

    private boolean inventoryFull() {
        for (ItemStack s : items) if (s.isEmpty() || s.getCount() < s.getMaxStackSize()) return false;
        return true;
    }

    private static boolean ejectItems(Level level, BlockPos pos, HopperBlockEntity hopper) {
        // Always the block below here; vanilla pushes toward the hopper's facing, which may be
        // sideways.
        Container target = getContainerAt(level, pos.below());
        if (target == null) return false;
        for (int i = 0; i < hopper.getContainerSize(); i++) {
            ItemStack stack = hopper.getItem(i);
            if (stack.isEmpty()) continue;
            int before = stack.getCount();
            ItemStack rest = addItem(hopper, target, hopper.removeItem(i, 1), Direction.UP);
            if (rest.isEmpty()) {
                target.setChanged();
                return true;
            }
            stack.setCount(before);
            hopper.setItem(i, stack);
        }
        return false;
    }

    private static boolean suckInItems(Level level, HopperBlockEntity hopper) {
        BlockPos above = hopper.getBlockPos().above();
        Container source = getContainerAt(level, above);
        if (source != null) {
            for (int slot : slots(source, Direction.DOWN)) if (tryTakeInItemFromSlot(hopper, source, slot, Direction.DOWN)) return true;
            return false;
        }
        // Only dropped items inside the block above are taken here; vanilla also takes items lying
        // in the hopper's top, and skips this search when a full solid block sits above.
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, new AABB(above), Entity::isAlive)) {
            ItemStack copy = item.getItem().copy();
            ItemStack rest = addItem(null, hopper, copy, null);
            if (rest.getCount() != item.getItem().getCount()) {
                if (rest.isEmpty()) item.discard(); else item.setItem(rest);
                return true;
            }
        }
        return false;
    }

    private static boolean tryTakeInItemFromSlot(HopperBlockEntity hopper, Container from, int slot, Direction dir) {
        ItemStack stack = from.getItem(slot);
        if (stack.isEmpty() || !canTakeItemFromContainer(hopper, from, stack, slot, dir)) return false;
        int before = stack.getCount();
        ItemStack rest = addItem(from, hopper, from.removeItem(slot, 1), null);
        if (rest.isEmpty()) {
            from.setChanged();
            return true;
        }
        stack.setCount(before);
        from.setItem(slot, stack);
        return false;
    }

    private static int[] slots(Container c, Direction dir) {
        if (c instanceof WorldlyContainer w) return w.getSlotsForFace(dir);
        int[] all = new int[c.getContainerSize()];
        for (int i = 0; i < all.length; i++) all[i] = i;
        return all;
    }

    /** Moves as much of the stack as fits into the target; returns what is left. */
    public static ItemStack addItem(Container from, Container to, ItemStack stack, Direction dir) {
        int[] slots;
        if (to instanceof WorldlyContainer w && dir != null) {
            slots = w.getSlotsForFace(dir);
        } else {
            slots = new int[to.getContainerSize()];
            for (int i = 0; i < slots.length; i++) slots[i] = i;
        }
        for (int i = 0; i < slots.length && !stack.isEmpty(); i++) stack = tryMoveInItem(from, to, stack, slots[i], dir);
        return stack;
    }

    private static ItemStack tryMoveInItem(Container from, Container to, ItemStack stack, int slot, Direction dir) {
        ItemStack current = to.getItem(slot);
        if (!canPlaceItemInContainer(to, stack, slot, dir)) return stack;
        if (current.isEmpty()) {
            // When this fills an empty slot of another hopper, vanilla also resets that hopper's
            // cooldown so items pass on at a steady pace; this stub does not.
            to.setItem(slot, stack);
            to.setChanged();
            return ItemStack.EMPTY;
        }
        if (ItemStack.isSameItemSameComponents(current, stack)) {
            int room = Math.min(to.getMaxStackSize(current), current.getMaxStackSize()) - current.getCount();
            int moved = Math.min(stack.getCount(), room);
            if (moved > 0) {
                stack.shrink(moved);
                current.grow(moved);
                to.setChanged();
            }
        }
        return stack;
    }

    private static boolean canPlaceItemInContainer(Container to, ItemStack stack, int slot, Direction dir) {
        if (!to.canPlaceItem(slot, stack)) return false;
        return !(to instanceof WorldlyContainer w) || w.canPlaceItemThroughFace(slot, stack, dir);
    }

    private static boolean canTakeItemFromContainer(Container hopper, Container from, ItemStack stack, int slot, Direction dir) {
        if (!from.canTakeItem(hopper, slot, stack)) return false;
        return !(from instanceof WorldlyContainer w) || w.canTakeItemThroughFace(slot, stack, dir);
    }

    /** The container at a position: a container block entity, else a container entity there. */
    public static Container getContainerAt(Level level, BlockPos pos) {
        // Vanilla first asks blocks such as the composter for their container and joins both
        // halves of a double chest; this stub returns only the block entity at that spot.
        if (level.getBlockEntity(pos) instanceof Container c) return c;
        List<Entity> found = level.getEntities((Entity) null, new AABB(pos), e -> e instanceof Container && e.isAlive());
        return found.isEmpty() ? null : (Container) found.get(level.getRandom().nextInt(found.size()));
    }
}
