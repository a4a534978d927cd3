// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.block.entity;

public interface LidBlockEntity {
    float getOpenNess(float partialTick);
}
