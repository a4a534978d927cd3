// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server;

public class ServerTickRateManager {
    private float tickrate = 20.0F;
    private boolean frozen;

    public float tickrate() { return tickrate; }

    public void setTickRate(float rate) { this.tickrate = Math.max(rate, 1.0F); }

    public long nanosecondsPerTick() { return (long) (1_000_000_000L / tickrate); }

    public boolean isFrozen() { return frozen; }

    public void setFrozen(boolean frozen) { this.frozen = frozen; }

    public boolean runsNormally() { return !frozen; }
}
