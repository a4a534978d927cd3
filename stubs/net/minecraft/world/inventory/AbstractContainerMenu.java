// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public static final int QUICKCRAFT_TYPE_CHARITABLE = 0;
    public static final int QUICKCRAFT_TYPE_GREEDY = 1;
    public static final int QUICKCRAFT_TYPE_CLONE = 2;
    public static final int QUICKCRAFT_HEADER_START = 0;
    public static final int QUICKCRAFT_HEADER_CONTINUE = 1;
    public static final int QUICKCRAFT_HEADER_END = 2;

    private final NonNullList<ItemStack> lastSlots = NonNullList.create();
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private final NonNullList<ItemStack> remoteSlots = NonNullList.create();
    private final List<Integer> remoteDataSlots = new ArrayList<>();
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private int stateId;
    private final MenuType<?> menuType;
    public final int containerId;
    private int quickcraftType = -1;
    private int quickcraftStatus;
    private final Set<Slot> quickcraftSlots = new HashSet<>();
    private final List<ContainerListener> containerListeners = new ArrayList<>();
    private ContainerSynchronizer synchronizer;
    private boolean suppressRemoteUpdates;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    protected void addInventoryHotbarSlots(Container inventory, int left, int top) {
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, left + i * 18, top));
    }

    protected void addInventoryExtendedSlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + (row + 1) * 9, left + col * 18, top + row * 18));
        }
    }

    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        addInventoryExtendedSlots(inventory, left, top);
        addInventoryHotbarSlots(inventory, left, top + 58);
    }

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block) && player.canInteractWithBlock(pos, 4.0), true);
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected static void checkContainerSize(Container container, int expected) {
        if (container.getContainerSize() < expected) throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + expected);
    }

    protected static void checkContainerDataCount(ContainerData data, int expected) {
        if (data.getCount() < expected) throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + expected);
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        remoteDataSlots.add(0);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    public void sendAllDataToRemote() {
        for (int i = 0; i < slots.size(); i++) remoteSlots.set(i, slots.get(i).getItem().copy());
        remoteCarried = getCarried().copy();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < dataSlots.size(); i++) {
            data[i] = dataSlots.get(i).get();
            remoteDataSlots.set(i, data[i]);
        }
        if (synchronizer != null) synchronizer.sendInitialData(this, List.copyOf(remoteSlots), remoteCarried.copy(), data);
    }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> out = NonNullList.create();
        for (Slot s : slots) out.add(s.getItem());
        return out;
    }

    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), current)) {
                ItemStack copy = current.copy();
                lastSlots.set(i, copy);
                for (ContainerListener l : containerListeners) l.slotChanged(this, i, copy);
            }
            synchronizeSlotToRemote(i, current);
        }
        synchronizeCarriedToRemote();
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot d = dataSlots.get(i);
            int v = d.get();
            if (d.checkAndClearUpdateFlag()) for (ContainerListener l : containerListeners) l.dataChanged(this, i, v);
            synchronizeDataSlotToRemote(i, v);
        }
    }

    private void synchronizeSlotToRemote(int slot, ItemStack current) {
        if (suppressRemoteUpdates || ItemStack.matches(remoteSlots.get(slot), current)) return;
        remoteSlots.set(slot, current.copy());
        if (synchronizer != null) synchronizer.sendSlotChange(this, slot, current.copy());
    }

    private void synchronizeDataSlotToRemote(int index, int value) {
        if (suppressRemoteUpdates || remoteDataSlots.get(index) == value) return;
        remoteDataSlots.set(index, value);
        if (synchronizer != null) synchronizer.sendDataChange(this, index, value);
    }

    private void synchronizeCarriedToRemote() {
        if (suppressRemoteUpdates || ItemStack.matches(getCarried(), remoteCarried)) return;
        remoteCarried = getCarried().copy();
        if (synchronizer != null) synchronizer.sendCarriedChange(this, remoteCarried.copy());
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) { this.synchronizer = synchronizer; }

    public void setRemoteSlot(int slot, ItemStack stack) { remoteSlots.set(slot, stack.copy()); }

    public boolean clickMenuButton(Player player, int buttonId) { return false; }

    public Slot getSlot(int index) { return slots.get(index); }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Exceptions from a click pass straight out here; the game wraps them in a crash report
        // before rethrowing.
        doClick(slotId, button, input, player);
    }

    private void doClick(int slotId, int button, ContainerInput input, Player player) {
        Inventory inventory = player.getInventory();
        if (input == ContainerInput.QUICK_CRAFT) {
            int previous = quickcraftStatus;
            quickcraftStatus = getQuickcraftHeader(button);
            if ((previous != 1 || quickcraftStatus != 2) && previous != quickcraftStatus) {
                resetQuickCraft();
            } else if (getCarried().isEmpty()) {
                resetQuickCraft();
            } else if (quickcraftStatus == 0) {
                quickcraftType = getQuickcraftType(button);
                if (isValidQuickcraftType(quickcraftType, player)) {
                    quickcraftStatus = 1;
                    quickcraftSlots.clear();
                } else {
                    resetQuickCraft();
                }
            } else if (quickcraftStatus == 1) {
                // An index outside the slot list is ignored here, where the game's list lookup
                // would throw.
                if (slotId < 0 || slotId >= slots.size()) return;
                Slot slot = slots.get(slotId);
                ItemStack carried = getCarried();
                if (canItemQuickReplace(slot, carried, true) && slot.mayPlace(carried)
                        && (quickcraftType == 2 || carried.getCount() > quickcraftSlots.size()) && canDragTo(slot)) {
                    quickcraftSlots.add(slot);
                }
            } else if (quickcraftStatus == 2) {
                if (!quickcraftSlots.isEmpty()) {
                    if (quickcraftSlots.size() == 1) {
                        int index = quickcraftSlots.iterator().next().index;
                        resetQuickCraft();
                        doClick(index, quickcraftType, ContainerInput.PICKUP, player);
                        return;
                    }
                    ItemStack carried = getCarried().copy();
                    if (carried.isEmpty()) {
                        resetQuickCraft();
                        return;
                    }
                    int left = getCarried().getCount();
                    for (Slot slot : quickcraftSlots) {
                        ItemStack c = getCarried();
                        if (slot != null && canItemQuickReplace(slot, c, true) && slot.mayPlace(c)
                                && (quickcraftType == 2 || c.getCount() >= quickcraftSlots.size()) && canDragTo(slot)) {
                            int existing = slot.hasItem() ? slot.getItem().getCount() : 0;
                            int max = Math.min(carried.getMaxStackSize(), slot.getMaxStackSize(carried));
                            int place = Math.min(getQuickCraftPlaceCount(quickcraftSlots, quickcraftType, carried) + existing, max);
                            left -= place - existing;
                            slot.setByPlayer(carried.copyWithCount(place));
                        }
                    }
                    carried.setCount(left);
                    setCarried(carried);
                }
                resetQuickCraft();
            } else {
                resetQuickCraft();
            }
        } else if (quickcraftStatus != 0) {
            resetQuickCraft();
        } else if ((input == ContainerInput.PICKUP || input == ContainerInput.QUICK_MOVE) && (button == 0 || button == 1)) {
            ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!getCarried().isEmpty()) {
                    if (action == ClickAction.PRIMARY) {
                        player.drop(getCarried(), true);
                        setCarried(ItemStack.EMPTY);
                    } else {
                        player.drop(getCarried().split(1), true);
                    }
                }
            } else if (input == ContainerInput.QUICK_MOVE) {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            } else {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                ItemStack clicked = slot.getItem();
                ItemStack carried = getCarried();
                if (!tryItemClickBehaviourOverride(player, action, slot, clicked, carried)) {
                    if (clicked.isEmpty()) {
                        if (!carried.isEmpty()) {
                            int n = action == ClickAction.PRIMARY ? carried.getCount() : 1;
                            setCarried(slot.safeInsert(carried, n));
                        }
                    } else if (slot.mayPickup(player)) {
                        if (carried.isEmpty()) {
                            int n = action == ClickAction.PRIMARY ? clicked.getCount() : (clicked.getCount() + 1) / 2;
                            Optional<ItemStack> taken = slot.tryRemove(n, Integer.MAX_VALUE, player);
                            taken.ifPresent(s -> {
                                setCarried(s);
                                slot.onTake(player, s);
                            });
                        } else if (slot.mayPlace(carried)) {
                            if (ItemStack.isSameItemSameComponents(clicked, carried)) {
                                int n = action == ClickAction.PRIMARY ? carried.getCount() : 1;
                                setCarried(slot.safeInsert(carried, n));
                            } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                                setCarried(clicked);
                                slot.setByPlayer(carried);
                            }
                        } else if (ItemStack.isSameItemSameComponents(clicked, carried)) {
                            Optional<ItemStack> taken = slot.tryRemove(clicked.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                            taken.ifPresent(s -> {
                                carried.grow(s.getCount());
                                slot.onTake(player, s);
                            });
                        }
                    }
                    slot.setChanged();
                }
            }
        } else if (input == ContainerInput.SWAP && (button >= 0 && button < 9 || button == 40)) {
            // Same silent return for a bad index; the game would throw on the lookup.
            if (slotId < 0 || slotId >= slots.size()) return;
            ItemStack fromInventory = inventory.getItem(button);
            Slot slot = slots.get(slotId);
            ItemStack inSlot = slot.getItem();
            if (fromInventory.isEmpty() && inSlot.isEmpty()) return;
            if (fromInventory.isEmpty()) {
                if (slot.mayPickup(player)) {
                    inventory.setItem(button, inSlot);
                    slot.onSwapCraft(inSlot.getCount());
                    slot.setByPlayer(ItemStack.EMPTY);
                    slot.onTake(player, inSlot);
                }
            } else if (inSlot.isEmpty()) {
                if (slot.mayPlace(fromInventory)) {
                    int max = slot.getMaxStackSize(fromInventory);
                    if (fromInventory.getCount() > max) {
                        slot.setByPlayer(fromInventory.split(max));
                    } else {
                        inventory.setItem(button, ItemStack.EMPTY);
                        slot.setByPlayer(fromInventory);
                    }
                }
            } else if (slot.mayPickup(player) && slot.mayPlace(fromInventory)) {
                int max = slot.getMaxStackSize(fromInventory);
                if (fromInventory.getCount() > max) {
                    slot.setByPlayer(fromInventory.split(max));
                    slot.onTake(player, inSlot);
                    if (!inventory.add(inSlot)) player.drop(inSlot, true);
                } else {
                    inventory.setItem(button, inSlot);
                    slot.setByPlayer(fromInventory);
                    slot.onTake(player, inSlot);
                }
            }
        } else if (input == ContainerInput.CLONE && player.hasInfiniteMaterials() && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem()) setCarried(slot.getItem().copyWithCount(slot.getItem().getMaxStackSize()));
        } else if (input == ContainerInput.THROW && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            int n = button == 0 ? 1 : slot.getItem().getCount();
            ItemStack thrown = slot.safeTake(n, Integer.MAX_VALUE, player);
            if (!thrown.isEmpty()) player.drop(thrown, true);
        } else if (input == ContainerInput.PICKUP_ALL && slotId >= 0) {
            Slot slot = slots.get(slotId);
            ItemStack carried = getCarried();
            if (!carried.isEmpty() && (!slot.hasItem() || !slot.mayPickup(player))) {
                int start = button == 0 ? 0 : slots.size() - 1;
                int step = button == 0 ? 1 : -1;
                for (int pass = 0; pass < 2; pass++) {
                    for (int i = start; i >= 0 && i < slots.size() && carried.getCount() < carried.getMaxStackSize(); i += step) {
                        Slot s = slots.get(i);
                        if (s.hasItem() && canItemQuickReplace(s, carried, true) && s.mayPickup(player) && canTakeItemForPickAll(carried, s)) {
                            ItemStack item = s.getItem();
                            if (pass != 0 || item.getCount() != item.getMaxStackSize()) {
                                ItemStack taken = s.safeTake(item.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                                carried.grow(taken.getCount());
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean tryItemClickBehaviourOverride(Player player, ClickAction action, Slot slot, ItemStack clicked, ItemStack carried) {
        if (!carried.isEmpty() && carried.getItem().overrideStackedOnOther(carried, slot, action, player)) return true;
        return !clicked.isEmpty() && clicked.getItem().overrideOtherStackedOnMe(clicked, carried, slot, action, player, createCarriedSlotAccess());
    }

    private SlotAccess createCarriedSlotAccess() {
        return new SlotAccess() {
            @Override public ItemStack get() { return getCarried(); }
            @Override public boolean set(ItemStack stack) {
                setCarried(stack);
                return true;
            }
        };
    }

    public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) { return true; }

    public void removed(Player player) {
        if (player instanceof ServerPlayer) {
            ItemStack c = getCarried();
            if (!c.isEmpty()) {
                if (player.isAlive() && !((ServerPlayer) player).hasDisconnected()) player.getInventory().placeItemBackInInventory(c, Prediction.SERVER_ONLY);
                else player.drop(c, false);
                setCarried(ItemStack.EMPTY);
            }
        }
    }

    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.removeItemNoUpdate(i);
            if (s.isEmpty()) continue;
            if (player.isAlive() && !(player instanceof ServerPlayer sp && sp.hasDisconnected())) player.getInventory().placeItemBackInInventory(s, Prediction.SERVER_ONLY);
            else player.drop(s, false);
        }
    }

    public void slotsChanged(Container container) { broadcastChanges(); }

    public void setItem(int slot, int stateId, ItemStack stack) {
        getSlot(slot).set(stack);
        this.stateId = stateId;
    }

    public void setData(int index, int value) { dataSlots.get(index).set(value); }

    public abstract boolean stillValid(Player player);

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean backwards) {
        boolean moved = false;
        int i = backwards ? end - 1 : start;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (backwards ? i >= start : i < end)) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int total = target.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(target);
                    if (total <= max) {
                        stack.setCount(0);
                        target.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (target.getCount() < max) {
                        stack.shrink(max - target.getCount());
                        target.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += backwards ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            i = backwards ? end - 1 : start;
            while (backwards ? i >= start : i < end) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += backwards ? -1 : 1;
            }
        }
        return moved;
    }

    public static int getQuickcraftType(int mask) { return mask >> 2 & 3; }

    public static int getQuickcraftHeader(int mask) { return mask & 3; }

    public static boolean isValidQuickcraftType(int type, Player player) {
        return type == 0 || type == 1 || type == 2 && player.hasInfiniteMaterials();
    }

    protected void resetQuickCraft() {
        quickcraftStatus = 0;
        quickcraftSlots.clear();
    }

    public static boolean canItemQuickReplace(Slot slot, ItemStack stack, boolean ignoreSize) {
        boolean empty = slot == null || !slot.hasItem();
        if (!empty && ItemStack.isSameItemSameComponents(stack, slot.getItem())) {
            return slot.getItem().getCount() + (ignoreSize ? 0 : stack.getCount()) <= stack.getMaxStackSize();
        }
        return empty;
    }

    public static int getQuickCraftPlaceCount(Set<Slot> slots, int type, ItemStack stack) {
        return switch (type) {
            case 0 -> (int) Math.floor(stack.getCount() / (float) slots.size());
            case 1 -> 1;
            case 2 -> stack.getMaxStackSize();
            default -> stack.getCount();
        };
    }

    public boolean canDragTo(Slot slot) { return true; }

    public void setCarried(ItemStack stack) { this.carried = stack; }

    public ItemStack getCarried() { return carried; }

    public void suppressRemoteUpdates() { suppressRemoteUpdates = true; }

    public int getStateId() { return stateId; }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }

    public static int getRedstoneSignalFromContainer(Container container) {
        if (container == null) return 0;
        float total = 0.0F;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.getItem(i);
            if (!s.isEmpty()) total += (float) s.getCount() / container.getMaxStackSize(s);
        }
        total /= container.getContainerSize();
        return (int) Math.floor(total * 14.0F) + (total > 0.0F ? 1 : 0);
    }
}
