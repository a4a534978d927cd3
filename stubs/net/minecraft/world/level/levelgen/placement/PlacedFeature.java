// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;

/** World generation does nothing in the stand-in: a placed feature only keeps its JSON tree. */
public record PlacedFeature(Object definition) {
    public static final Codec<PlacedFeature> DIRECT_CODEC = Codec.of(PlacedFeature::definition, PlacedFeature::new);
}
