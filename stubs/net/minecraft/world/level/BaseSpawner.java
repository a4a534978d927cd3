// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The spawner's next mob (SpawnData.entity.id); the stand-in spawner does not spawn on its own. */
public class BaseSpawner {
    private CompoundTag spawnData = new CompoundTag();
    private Entity displayEntity;

    public void setEntityId(EntityType<?> type, Level level, RandomSource random, BlockPos pos) {
        CompoundTag entity = new CompoundTag();
        entity.putString("id", String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type)));
        spawnData = new CompoundTag();
        spawnData.put("entity", entity);
        displayEntity = null;
    }

    private Optional<EntityType<?>> entityType() {
        String id = spawnData.getCompoundOrEmpty("entity").getStringOr("id", "");
        Identifier key = id.isEmpty() ? null : Identifier.tryParse(id);
        return key == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(key);
    }

    /** The mob this spawner shows (not added to the level), or null when no mob is set. */
    public Entity getOrCreateDisplayEntity(Level level, BlockPos pos) {
        if (displayEntity == null) {
            displayEntity = entityType().map(t -> (Entity) t.create(level, EntitySpawnReason.SPAWNER)).orElse(null);
            if (displayEntity != null) displayEntity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        }
        return displayEntity;
    }

    /**
     * Only SpawnData is read and written here; the delay, spawn range, count and spawn potentials
     * that the game's spawner loads and saves are ignored.
     */
    public void load(Level level, BlockPos pos, ValueInput input) {
        spawnData = input.read("SpawnData", CompoundTag.CODEC).orElseGet(CompoundTag::new);
        displayEntity = null;
    }

    public void save(ValueOutput output) {
        if (!spawnData.isEmpty()) output.store("SpawnData", CompoundTag.CODEC, spawnData);
    }
}
