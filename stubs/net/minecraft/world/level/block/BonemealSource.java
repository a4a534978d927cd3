// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.block;

public enum BonemealSource {
    INTERACTION, DISPENSER
}
