// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.animal.camel;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Camel extends net.minecraft.world.entity.animal.equine.AbstractHorse {
    public Camel(EntityType<? extends Camel> type, Level level) { super(type, level); }
    @Override protected boolean canAddPassenger(net.minecraft.world.entity.Entity passenger) { return getPassengers().size() < 2; }
}
