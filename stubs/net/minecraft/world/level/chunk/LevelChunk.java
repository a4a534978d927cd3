// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A view of one 16x16 column of its level's maps. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() { return pos; }
    public Level getLevel() { return level; }
    /**
     * Reads the level at p itself even outside this column, whereas Minecraft's chunk masks x and
     * z into its own 16x16.
     */
    public BlockState getBlockState(BlockPos p) { return level.getBlockState(p); }
    public BlockEntity getBlockEntity(BlockPos p) { return level.getBlockEntity(p); }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return level.blockEntitiesIn(pos); }

    @Override public boolean equals(Object o) { return o instanceof LevelChunk c && c.level == level && c.pos.equals(pos); }
    @Override public int hashCode() { return pos.hashCode(); }
}
