// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.redstone;

/** Neighbour-update orientation; the stand-in passes null where the host would give one. */
public class Orientation {
    private Orientation() {}
}
