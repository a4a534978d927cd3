// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SulfurCube extends AbstractCubeMob {
    public SulfurCube(EntityType<? extends SulfurCube> type, Level level) { super(type, level); }
}
