// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.biome;

/** Biomes carry no data in the stand-in. */
public class Biome {
    public static final Biome PLAINS = new Biome();
}
