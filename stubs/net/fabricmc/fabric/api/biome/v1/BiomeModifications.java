// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.biome.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** World generation does not run in the stand-in: additions are only recorded. */
public final class BiomeModifications {
    private static final List<FeatureAddition> ADDITIONS = new ArrayList<>();

    private BiomeModifications() {}

    public static synchronized void addFeature(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {
        ADDITIONS.add(new FeatureAddition(selector, step, feature));
    }

    public static synchronized List<FeatureAddition> additions() { return List.copyOf(ADDITIONS); }

    /** The features added to a biome in a step, in registration order. */
    public static List<ResourceKey<PlacedFeature>> featuresFor(BiomeSelectionContext biome, GenerationStep.Decoration step) {
        List<ResourceKey<PlacedFeature>> out = new ArrayList<>();
        for (FeatureAddition a : additions()) if (a.step() == step && a.selector().test(biome)) out.add(a.feature());
        return out;
    }

    public record FeatureAddition(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {}
}
