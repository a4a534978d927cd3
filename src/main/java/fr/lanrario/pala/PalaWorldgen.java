/*
 * Adds the mod's placed features to world generation through Fabric's biome modification API,
 * always in the UNDERGROUND_ORES step. register is the entry point. It turns each name into a
 * placed-feature key in the "pala" namespace and adds that feature to Overworld biomes, to the
 * Overworld and the End for titane_ore, or to four deep ocean biomes. Only keys are created here,
 * and the feature definitions are looked up by these keys.
 */
package fr.lanrario.pala;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class PalaWorldgen {

    private PalaWorldgen() {}

    /**
     * Turns a path into a key in the placed-feature registry under the "pala" namespace.
     */
    private static ResourceKey<PlacedFeature> key(String path) {
        return ResourceKey.create(Registries.PLACED_FEATURE,
                Identifier.fromNamespaceAndPath("pala", path));
    }

    private static void addOverworld(String path) {
        BiomeModifications.addFeature(BiomeSelectors.foundInOverworld(),
                GenerationStep.Decoration.UNDERGROUND_ORES, key(path));
    }

    /** Adds the mod's placed features to their biomes. */
    public static void register() {
        addOverworld("amethyst_ore");
        addOverworld("findium_ore");
        addOverworld("kisakay_ore");
        addOverworld("paladium_ore");
        addOverworld("paladium_green_ore");
        // The or combines two selectors, so titane_ore is added to every Overworld biome and every
        // End biome.
        BiomeModifications.addFeature(
                BiomeSelectors.foundInOverworld().or(BiomeSelectors.foundInTheEnd()),
                GenerationStep.Decoration.UNDERGROUND_ORES, key("titane_ore"));
        addOverworld("trixium_ore");
        addOverworld("amethyst_ore_deepslate");
        addOverworld("findium_ore_deepslate");
        addOverworld("kisakay_ore_deepslate");
        addOverworld("paladium_ore_deepslate");
        addOverworld("paladium_green_ore_deepslate");
        addOverworld("titane_ore_deepslate");
        addOverworld("trixium_ore_deepslate");
        addDeepOcean("amethyst_ore_deep");
        addDeepOcean("titane_ore_deep");
        // xp_bush goes through addOverworld, so it is added in the UNDERGROUND_ORES step like the
        // ores.
        addOverworld("xp_bush");
    }

    /**
     * Only these four deep ocean variants are selected, so shallow oceans and other deep ocean
     * kinds do not get these features.
     */
    private static void addDeepOcean(String path) {
        BiomeModifications.addFeature(
                BiomeSelectors.includeByKey(
                        Biomes.DEEP_OCEAN, Biomes.DEEP_LUKEWARM_OCEAN,
                        Biomes.DEEP_COLD_OCEAN, Biomes.DEEP_FROZEN_OCEAN),
                GenerationStep.Decoration.UNDERGROUND_ORES, key(path));
    }
}
