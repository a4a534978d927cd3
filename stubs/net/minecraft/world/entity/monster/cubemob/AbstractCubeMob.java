// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Size drives dimensions, max health (size²), speed, attack and experience. */
public abstract class AbstractCubeMob extends net.minecraft.world.entity.Mob implements net.minecraft.world.entity.monster.Enemy {
    /**
     * Kept in a plain field here; the game keeps slime size in synced entity data so clients see
     * it.
     */
    private int size = 1;

    protected AbstractCubeMob(EntityType<? extends AbstractCubeMob> type, Level level) {
        super(type, level);
        setSize(1, true);
    }

    public int getSize() { return size; }
    public void setSize(int size, boolean resetHealth) {
        this.size = Mth.clamp(size, 1, 127);
        refreshDimensions();
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(this.size * this.size);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.2f + 0.1f * this.size);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(this.size);
        if (resetHealth) setHealth(getMaxHealth());
        xpReward = this.size;
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) { return super.getDefaultDimensions(pose).scale(Math.max(1, size)); }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) { super.addAdditionalSaveData(output); output.putInt("Size", size - 1); }
    @Override
    protected void readAdditionalSaveData(ValueInput input) { setSize(input.getIntOr("Size", 0) + 1, false); super.readAdditionalSaveData(input); }
}
