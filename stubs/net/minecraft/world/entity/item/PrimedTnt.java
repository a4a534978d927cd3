// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Counts its fuse down each tick and explodes (explode()) when it runs out. */
public class PrimedTnt extends Entity {
    /**
     * Unlike the game's class, this tick applies no gravity, movement or friction before it counts
     * the fuse down.
     */
    private int fuse = 80;
    private float explosionPower = 4.0f;
    private BlockState blockState = Blocks.TNT.defaultBlockState();
    private LivingEntity owner;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) { super(type, level); }
    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        this(EntityTypes.TNT, level);
        setPos(x, y, z);
        setOldPos();
        double angle = level.getRandom().nextDouble() * (Math.PI * 2);
        setDeltaMovement(-Math.sin(angle) * 0.02, 0.2, -Math.cos(angle) * 0.02);
        this.owner = owner;
    }

    public int getFuse() { return fuse; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { blockState = state; }
    public LivingEntity getOwner() { return owner; }

    @Override
    public void tick() {
        super.tick();
        if (--fuse <= 0) {
            discard();
            if (!level().isClientSide()) explode();
        }
    }

    private void explode() {
        level().explode(this, getX(), getY(0.0625), getZ(), explosionPower, Level.ExplosionInteraction.TNT);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Only fuse and power are saved here; the game's class also saves the block state.
        output.putInt("fuse", fuse);
        output.putFloat("explosion_power", explosionPower);
    }
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        fuse = input.getIntOr("fuse", 80);
        explosionPower = input.getFloatOr("explosion_power", 4.0f);
    }
}
