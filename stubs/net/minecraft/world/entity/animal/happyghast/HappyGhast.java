// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.animal.happyghast;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class HappyGhast extends net.minecraft.world.entity.animal.Animal {
    public HappyGhast(EntityType<? extends HappyGhast> type, Level level) { super(type, level); }
    @Override protected boolean canAddPassenger(net.minecraft.world.entity.Entity passenger) { return getPassengers().size() < 4; }
}
