// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.LongConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

/** Loaded chunks are those holding blocks or entities; block ticking reaches SIMULATION_DISTANCE chunks around players. */
public class DistanceManager {
    /**
     * Fixed here; the game takes simulation distance from the server settings, where 10 is only
     * the default.
     */
    public static final int SIMULATION_DISTANCE = 10;
    private final ServerLevel level;

    DistanceManager(ServerLevel level) { this.level = level; }

    public void forEachEntityTickingChunk(LongConsumer action) {
        Set<Long> chunks = new LinkedHashSet<>();
        for (BlockPos p : level.storedBlocks(null)) chunks.add(ChunkPos.asLong(p.getX() >> 4, p.getZ() >> 4));
        for (Entity e : level.getAllEntities()) chunks.add(ChunkPos.asLong(e.getBlockX() >> 4, e.getBlockZ() >> 4));
        chunks.forEach(action::accept);
    }

    public boolean inBlockTickingRange(long chunk) {
        int x = ChunkPos.getX(chunk), z = ChunkPos.getZ(chunk);
        for (ServerPlayer p : level.players()) {
            if (p.isSpectator()) continue;
            if (Math.abs((p.getBlockX() >> 4) - x) <= SIMULATION_DISTANCE && Math.abs((p.getBlockZ() >> 4) - z) <= SIMULATION_DISTANCE) return true;
        }
        return false;
    }
}
