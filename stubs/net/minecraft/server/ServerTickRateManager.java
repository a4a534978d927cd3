// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server;

public class ServerTickRateManager {
    private float tickrate = 20.0F;
    private boolean frozen;

    public float tickrate() { return tickrate; }

    public boolean runsNormally() { return !frozen; }
}
