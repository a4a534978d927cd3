// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class WitherBoss extends net.minecraft.world.entity.monster.Monster {
    private int invulnerableTicks;

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) { super(type, level); xpReward = 50; }

    public int getInvulnerableTicks() { return invulnerableTicks; }
    @Override
    public void baseTick() {
        super.baseTick();
        // This only counts down; the game also heals the wither during this time and explodes when
        // the count ends.
        if (invulnerableTicks > 0) invulnerableTicks--;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) { super.addAdditionalSaveData(output); output.putInt("Invul", invulnerableTicks); }
    @Override
    protected void readAdditionalSaveData(ValueInput input) { super.readAdditionalSaveData(input); invulnerableTicks = input.getIntOr("Invul", 0); }
}
