// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class PatrollingMonster extends Monster {
    private boolean patrolLeader;

    protected PatrollingMonster(EntityType<? extends PatrollingMonster> type, Level level) { super(type, level); }

    public boolean isPatrolLeader() { return patrolLeader; }

    /**
     * Saves only the PatrolLeader flag, while the game also saves the patrol target and whether
     * the monster is patrolling.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) { super.addAdditionalSaveData(output); output.putBoolean("PatrolLeader", patrolLeader); }
    @Override
    protected void readAdditionalSaveData(ValueInput input) { super.readAdditionalSaveData(input); patrolLeader = input.getBooleanOr("PatrolLeader", false); }
}
