// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Raids are not simulated: a raider never belongs to one. */
public abstract class Raider extends net.minecraft.world.entity.monster.PatrollingMonster {
    protected Raider(EntityType<? extends Raider> type, Level level) { super(type, level); }

    public boolean hasActiveRaid() { return false; }
}
