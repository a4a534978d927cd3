// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.npc;

public interface InventoryCarrier {
    net.minecraft.world.SimpleContainer getInventory();
}
