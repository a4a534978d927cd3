// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Extends Mob directly here, unlike the game's AbstractVillager, which extends AgeableMob.
 */
public abstract class AbstractVillager extends net.minecraft.world.entity.Mob implements net.minecraft.world.entity.npc.InventoryCarrier {
    private final SimpleContainer inventory = new SimpleContainer(8);

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) { super(type, level); }

    @Override public SimpleContainer getInventory() { return inventory; }
}
