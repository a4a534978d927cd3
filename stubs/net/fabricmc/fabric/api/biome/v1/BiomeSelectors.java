// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.biome.v1;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class BiomeSelectors {
    private BiomeSelectors() {}

    public static Predicate<BiomeSelectionContext> foundInOverworld() { return c -> c.canGenerateIn(Level.OVERWORLD); }

    public static Predicate<BiomeSelectionContext> foundInTheEnd() { return c -> c.canGenerateIn(Level.END); }

    @SafeVarargs
    public static Predicate<BiomeSelectionContext> includeByKey(ResourceKey<Biome>... keys) {
        // Set.of throws IllegalArgumentException when the same biome key is passed twice, unlike
        // Fabric, which accepts duplicate keys.
        Set<ResourceKey<Biome>> set = Set.of(keys);
        return c -> set.contains(c.getBiomeKey());
    }
}
