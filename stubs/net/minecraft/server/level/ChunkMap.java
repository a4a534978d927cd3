// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server.level;

public class ChunkMap {
    private final DistanceManager distanceManager;

    ChunkMap(ServerLevel level) { this.distanceManager = new DistanceManager(level); }

    public DistanceManager getDistanceManager() { return distanceManager; }
}
