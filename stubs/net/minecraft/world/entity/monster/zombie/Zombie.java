// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Zombie extends net.minecraft.world.entity.monster.Monster {
    private boolean baby;

    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    @Override public boolean isBaby() { return baby; }
    @Override public void setBaby(boolean baby) { this.baby = baby; refreshDimensions(); }
    /**
     * The game's class multiplies xpReward in place, then returns Mob's reward, which adds
     * equipment bonuses.
     */
    @Override protected int getBaseExperienceReward(net.minecraft.server.level.ServerLevel level) { return baby ? (int) (xpReward * 2.5) : xpReward; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) { super.addAdditionalSaveData(output); output.putBoolean("IsBaby", baby); }
    @Override
    protected void readAdditionalSaveData(ValueInput input) { super.readAdditionalSaveData(input); setBaby(input.getBooleanOr("IsBaby", false)); }
}
