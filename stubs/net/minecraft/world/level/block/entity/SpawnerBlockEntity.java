// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class SpawnerBlockEntity extends BlockEntity {
    /**
     * The host's spawner is a subclass that sends block events and updates to the level; this
     * plain one sends neither.
     */
    private final BaseSpawner spawner = new BaseSpawner();

    public SpawnerBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.MOB_SPAWNER, pos, state); }

    public BaseSpawner getSpawner() { return spawner; }

    public void setEntityId(EntityType<?> type, RandomSource random) { spawner.setEntityId(type, level, random, worldPosition); }

    @Override protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        spawner.load(level, worldPosition, input);
    }

    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        spawner.save(output);
    }

    /** Clients get the same data as the save: SpawnData.entity.id names the mob. */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
}
