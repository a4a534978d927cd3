// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.scores;

public enum DisplaySlot {
    LIST, SIDEBAR, BELOW_NAME
}
