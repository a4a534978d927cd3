// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item;

public enum SwingAnimationType {
    NONE, WHACK, STAB
}
