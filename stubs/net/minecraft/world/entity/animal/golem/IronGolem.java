// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Unlike the game's iron golem, which extends AbstractGolem, this stub extends Mob directly.
 */
public class IronGolem extends net.minecraft.world.entity.Mob {
    private boolean playerCreated;

    public IronGolem(EntityType<? extends IronGolem> type, Level level) { super(type, level); }

    public boolean isPlayerCreated() { return playerCreated; }
    public void setPlayerCreated(boolean playerCreated) { this.playerCreated = playerCreated; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) { super.addAdditionalSaveData(output); output.putBoolean("PlayerCreated", playerCreated); }
    @Override
    protected void readAdditionalSaveData(ValueInput input) { super.readAdditionalSaveData(input); playerCreated = input.getBooleanOr("PlayerCreated", false); }
}
