// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.player;

import java.util.function.Predicate;
import net.minecraft.core.NonNullList;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** 0-35 main (0-8 hotbar), 36-39 armour (feet, legs, chest, head), 40 offhand. */
public class Inventory implements net.minecraft.world.Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final NonNullList<ItemStack> equipment = NonNullList.withSize(EQUIPMENT.length, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) { this.player = player; }

    public int getSelectedSlot() { return selected; }
    /**
     * Out-of-range slots are ignored here; the game's class throws IllegalArgumentException.
     */
    public void setSelectedSlot(int slot) { if (slot >= 0 && slot < SELECTION_SIZE) selected = slot; }
    public ItemStack getSelectedItem() { return items.get(selected); }

    public NonNullList<ItemStack> getNonEquipmentItems() { return items; }

    /** Each carried stack's inventoryTick, once a tick: main slots, then armour and offhand. */
    public void tick() {
        for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty()) items.get(i).inventoryTick(player.level(), player, i == selected ? EquipmentSlot.MAINHAND : null);
        for (int i = 0; i < equipment.size(); i++) if (!equipment.get(i).isEmpty()) equipment.get(i).inventoryTick(player.level(), player, EQUIPMENT[i]);
    }

    /** Inventory index of an armour/offhand slot, or -1. */
    static int slotFor(EquipmentSlot slot) {
        for (int i = 0; i < EQUIPMENT.length; i++) if (EQUIPMENT[i] == slot) return INVENTORY_SIZE + i;
        return -1;
    }

    public net.minecraft.network.chat.Component getName() { return net.minecraft.network.chat.Component.translatable("container.inventory"); }
    public net.minecraft.network.chat.Component getDisplayName() { return getName(); }

    @Override public int getContainerSize() { return INVENTORY_SIZE + EQUIPMENT.length; }

    @Override
    public boolean isEmpty() {
        for (ItemStack s : items) if (!s.isEmpty()) return false;
        for (ItemStack s : equipment) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) return items.get(slot);
        int e = slot - INVENTORY_SIZE;
        return e >= 0 && e < equipment.size() ? equipment.get(e) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) items.set(slot, stack);
        else if (slot - INVENTORY_SIZE >= 0 && slot - INVENTORY_SIZE < equipment.size()) equipment.set(slot - INVENTORY_SIZE, stack);
        setChanged();
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack out = s.split(count);
        if (s.isEmpty()) setItem(slot, ItemStack.EMPTY); else setChanged();
        return out;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        if (slot >= 0 && slot < INVENTORY_SIZE) items.set(slot, ItemStack.EMPTY);
        else if (slot - INVENTORY_SIZE >= 0 && slot - INVENTORY_SIZE < equipment.size()) equipment.set(slot - INVENTORY_SIZE, ItemStack.EMPTY);
        return s;
    }

    public ItemStack removeFromSelected(boolean all) {
        ItemStack s = getSelectedItem();
        return s.isEmpty() ? ItemStack.EMPTY : removeItem(selected, all ? s.getCount() : 1);
    }

    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    private int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpace(getSelectedItem(), stack)) return selected;
        if (hasRemainingSpace(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < INVENTORY_SIZE; i++) if (hasRemainingSpace(items.get(i), stack)) return i;
        return -1;
    }

    private boolean hasRemainingSpace(ItemStack into, ItemStack stack) {
        return !into.isEmpty() && ItemStack.isSameItemSameComponents(into, stack) && into.isStackable()
                && into.getCount() < getMaxStackSize(into);
    }

    /** Moves as much of {@code stack} as fits into the main slots; {@code stack} keeps the rest. */
    private void addResource(ItemStack stack) {
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot < 0) slot = getFreeSlot();
            if (slot < 0) return;
            ItemStack into = getItem(slot);
            if (into.isEmpty()) {
                int n = Math.min(stack.getCount(), getMaxStackSize(stack));
                setItem(slot, stack.split(n));
            } else {
                int n = Math.min(stack.getCount(), getMaxStackSize(into) - into.getCount());
                into.grow(n);
                stack.shrink(n);
                setChanged();
            }
        }
    }

    public boolean add(ItemStack stack) { return add(-1, stack); }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        // Damaged stacks get no special path here; the game's class puts them whole into a free
        // slot and sets their pop time.
        if (slot >= 0 && getItem(slot).isEmpty()) {
            setItem(slot, stack.copyAndClear());
        } else {
            addResource(stack);
        }
        if (stack.getCount() == before && player != null && player.hasInfiniteMaterials()) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    public void placeItemBackInInventory(ItemStack stack, Prediction prediction) {
        addResource(stack);
        if (!stack.isEmpty() && player != null) player.drop(stack.copyAndClear(), false);
    }

    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true;
        }
        return false;
    }

    public boolean contains(Predicate<ItemStack> test) {
        for (int i = 0; i < getContainerSize(); i++) if (test.test(getItem(i))) return true;
        return false;
    }

    @Override
    public int countItem(Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (s.getItem() == item) n += s.getCount();
        }
        return n;
    }

    public void dropAll() {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (!s.isEmpty()) {
                removeItemNoUpdate(i);
                player.drop(s, true, false);
            }
        }
        setChanged();
    }

    /**
     * Empty here; the game's class increments a change counter.
     */
    @Override public void setChanged() {}

    @Override public boolean stillValid(Player p) { return player.isAlive(); }

    @Override
    public void clearContent() {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        for (int i = 0; i < equipment.size(); i++) equipment.set(i, ItemStack.EMPTY);
        setChanged();
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }
}
