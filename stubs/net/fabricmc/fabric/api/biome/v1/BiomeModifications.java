// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.biome.v1;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.DataFiles;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** World generation does not run in the stand-in: additions are recorded, and checked against the data at server start. */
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

    /**
     * World load: each added placed feature, and the configured feature it names, must exist in the data packs;
     * a missing one fails the server start, as the host's biome modification does.
     */
    public static void checkFeatures(RegistryAccess registries) {
        Registry<PlacedFeature> placed = registries.lookupOrThrow(Registries.PLACED_FEATURE);
        for (FeatureAddition a : additions()) {
            PlacedFeature feature = placed.getValue(a.feature());
            if (feature == null) throw new IllegalStateException("Unknown placed feature " + a.feature().identifier() + " added to biomes");
            if (Codec.asMap(feature.definition()).get("feature") instanceof String configured
                    && DataFiles.get("worldgen/configured_feature", Identifier.parse(configured)) == null) {
                throw new IllegalStateException("Placed feature " + a.feature().identifier() + " names the unknown configured feature " + configured);
            }
        }
    }

    public record FeatureAddition(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {}
}
