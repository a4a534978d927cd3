// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.monster.creaking;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creaking extends net.minecraft.world.entity.monster.Monster {
    public Creaking(EntityType<? extends Creaking> type, Level level) { super(type, level); xpReward = 0; }
}
