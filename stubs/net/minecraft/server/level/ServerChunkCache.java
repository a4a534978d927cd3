// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    /** Players within this distance (blocks) track an entity. */
    static final double TRACKING_RANGE = 128.0;
    private final ServerLevel level;
    public final ChunkMap chunkMap;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    public LevelChunk getChunkNow(int x, int z) { return level.getChunk(x, z); }

    public void sendToTrackingPlayers(Entity entity, Packet<?> packet) {
        for (ServerPlayer p : level.players()) {
            if (p != entity && p.distanceToSqr(entity) <= TRACKING_RANGE * TRACKING_RANGE) p.connection.send(packet);
        }
    }
}
