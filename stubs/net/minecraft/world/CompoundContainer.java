// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world;

import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CompoundContainer implements Container {
    private final Container container1;
    private final Container container2;

    public CompoundContainer(Container container1, Container container2) {
        this.container1 = container1;
        this.container2 = container2;
    }

    public boolean contains(Container c) { return container1 == c || container2 == c; }

    @Override public int getContainerSize() { return container1.getContainerSize() + container2.getContainerSize(); }
    @Override public boolean isEmpty() { return container1.isEmpty() && container2.isEmpty(); }

    private Container of(int slot) { return slot >= container1.getContainerSize() ? container2 : container1; }
    private int idx(int slot) { return slot >= container1.getContainerSize() ? slot - container1.getContainerSize() : slot; }

    @Override public ItemStack getItem(int slot) { return of(slot).getItem(idx(slot)); }
    @Override public ItemStack removeItem(int slot, int amount) { return of(slot).removeItem(idx(slot), amount); }
    @Override public ItemStack removeItemNoUpdate(int slot) { return of(slot).removeItemNoUpdate(idx(slot)); }
    @Override public void setItem(int slot, ItemStack stack) { of(slot).setItem(idx(slot), stack); }
    @Override public int getMaxStackSize() { return container1.getMaxStackSize(); }
    @Override public void setChanged() { container1.setChanged(); container2.setChanged(); }
    @Override public boolean stillValid(Player player) { return container1.stillValid(player) && container2.stillValid(player); }
    @Override public void startOpen(ContainerUser user) { container1.startOpen(user); container2.startOpen(user); }
    @Override public void stopOpen(ContainerUser user) { container1.stopOpen(user); container2.stopOpen(user); }
    @Override public boolean canPlaceItem(int slot, ItemStack stack) { return of(slot).canPlaceItem(idx(slot), stack); }
    @Override public void clearContent() { container1.clearContent(); container2.clearContent(); }
}
