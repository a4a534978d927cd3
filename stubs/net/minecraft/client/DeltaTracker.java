// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client;

public interface DeltaTracker {
    /** Ticks are stepped explicitly by the client start, so frames always land on a tick boundary. */
    DeltaTracker ONE = new DeltaTracker() {
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return 1.0F; }
    };

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
