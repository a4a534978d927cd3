// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
