/*
 * Inspects the registries after server start. values() uses reflection to collect the public
 * static content objects of a holder class, and allUnderPala() asserts that each has a registry
 * key in the pala namespace. Other tests check the creative tab's contents and icon, the repair
 * ingot of tools and armour, and which ore features the Fabric biome modifications add per biome
 * and dimension. The biome checks use a stub BiomeSelectionContext made by biome().
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlockEntities;
import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaFluids;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.PalaTabs;
import fr.lanrario.pala.TestServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.GenerationStep;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Start-up: every content object registered under pala:, the creative tab's list, the ore features per biome, the repair tags. */
class ContentRegistryTest {
    /**
     * The returned server is not kept; the tests read only the global registries.
     */
    @BeforeAll
    static void start() { TestServer.start(); }

    /** The static fields of a holder that hold registry objects (arrays and lists opened). */
    static List<Object> values(Class<?> holder, Class<?> type) throws IllegalAccessException {
        List<Object> out = new ArrayList<>();
        // getFields returns only public fields, including inherited ones, so non-public fields of
        // a holder are never checked.
        for (Field f : holder.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) continue;
            // A null receiver works because only static fields get this far.
            Object v = f.get(null);
            // Arrays and lists are opened and filtered by type, so a mixed container adds only its
            // matching elements.
            if (v instanceof Object[] array) { for (Object o : array) if (type.isInstance(o)) out.add(o); }
            else if (v instanceof List<?> list) { for (Object o : list) if (type.isInstance(o)) out.add(o); }
            else if (type.isInstance(v)) out.add(v);
        }
        return out;
    }

    static <T> void allUnderPala(Registry<T> registry, List<Object> objects) {
        // Fails if reflection found nothing, so an empty holder cannot pass without checks.
        assertFalse(objects.isEmpty());
        for (Object o : objects) {
            // The cast holds for the callers here because each pairs a registry with the type that
            // values() filtered on.
            @SuppressWarnings("unchecked") Identifier id = registry.getKey((T) o);
            assertNotNull(id, "unregistered " + o);
            // On a namespace mismatch, the failure message shows the full id.
            assertEquals("pala", id.getNamespace(), id.toString());
        }
    }

    @Test
    void everyItemBlockFluidEffectAndBlockEntityTypeIsRegisteredUnderPala() throws Exception {
        allUnderPala(BuiltInRegistries.ITEM, values(PalaItems.class, net.minecraft.world.item.Item.class));
        allUnderPala(BuiltInRegistries.BLOCK, values(PalaBlocks.class, net.minecraft.world.level.block.Block.class));
        allUnderPala(BuiltInRegistries.FLUID, values(PalaFluids.class, net.minecraft.world.level.material.Fluid.class));
        allUnderPala(BuiltInRegistries.BLOCK_ENTITY_TYPE, values(PalaBlockEntities.class, net.minecraft.world.level.block.entity.BlockEntityType.class));
        assertEquals(8, PalaItems.ENDIUM_UPGRADES.size());
        assertTrue(PalaBlocks.PALADIUM_CRUSHER.asItem() instanceof BlockItem);
        // Menu types are looked up by id instead of through a holder class.
        for (String menu : new String[] {"paladium_crusher", "paladium_grinder", "iron_chest"}) {
            assertTrue(BuiltInRegistries.MENU.getOptional(Identifier.fromNamespaceAndPath("pala", menu)).isPresent(), menu);
        }
        // The corruption effect is likewise checked by id only.
        assertTrue(BuiltInRegistries.MOB_EFFECT.getOptional(Identifier.fromNamespaceAndPath("pala", "corruption")).isPresent());
    }

    @Test
    void theCreativeTabListsRegisteredPalaContentWithItsIcon() {
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(PalaTabs.PALA_DRILL_MOD_KEY));
        List<ItemStack> shown = CreativeModeTabEvents.collect(PalaTabs.PALA_DRILL_MOD_KEY);
        // Expects more than 80 stacks, each non-empty and from the pala namespace.
        assertTrue(shown.size() > 80);
        for (ItemStack stack : shown) {
            assertFalse(stack.isEmpty());
            assertEquals("pala", BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace());
        }
        assertTrue(shown.stream().anyMatch(s -> s.is(PalaBlocks.PALADIUM_CRUSHER.asItem())));
        assertTrue(PalaTabs.PALA_DRILL_MOD.getIconItem().is(PalaBlocks.PALADIUM_ORE_BLOCK.asItem()));
    }

    @Test
    void toolsAndArmourAreRepairedWithTheirIngot() {
        assertTrue(new ItemStack(PalaItems.TITANE_PICKAXE).isValidRepairItem(new ItemStack(PalaItems.TITANE_INGOT)));
        assertTrue(new ItemStack(PalaItems.PALADIUM_CHESTPLATE).isValidRepairItem(new ItemStack(PalaItems.PALADIUM_INGOT)));
        // A titane tool refuses a paladium ingot, so each tool is repaired only with its own
        // material's ingot.
        assertFalse(new ItemStack(PalaItems.TITANE_PICKAXE).isValidRepairItem(new ItemStack(PalaItems.PALADIUM_INGOT)));
    }

    static BiomeSelectionContext biome(ResourceKey<Biome> key, ResourceKey<Level> dimension) {
        return new BiomeSelectionContext() {
            @Override public ResourceKey<Biome> getBiomeKey() { return key; }
            // Compares by reference, which works because each caller passes the shared Level
            // dimension constant and asks about that same one.
            @Override public boolean canGenerateIn(ResourceKey<Level> dim) { return dim == dimension; }
        };
    }

    static ResourceKey<Biome> key(String path) {
        // Builds a key in the minecraft namespace from a plain path.
        return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(path));
    }

    static List<String> ores(ResourceKey<Biome> key, ResourceKey<Level> dimension) {
        // Keeps only the path of each feature key added at the underground ores step.
        return BiomeModifications.featuresFor(biome(key, dimension), GenerationStep.Decoration.UNDERGROUND_ORES)
                .stream().map(k -> k.identifier().getPath()).toList();
    }

    @Test
    void oresGoToTheOverworldTitaneAlsoToTheEndDeepOnesToDeepOceans() {
        List<String> plains = ores(Biomes.PLAINS, Level.OVERWORLD);
        // Plains receive 15 ore features, including xp_bush, but not the deep titane variant that
        // deep oceans get.
        assertEquals(15, plains.size());
        assertTrue(plains.contains("xp_bush") && plains.contains("paladium_ore_deepslate"));
        assertFalse(plains.contains("titane_ore_deep"));
        // End highlands get titane_ore alone, and the nether wastes get nothing.
        assertEquals(List.of("titane_ore"), ores(key("end_highlands"), Level.END));
        List<String> ocean = ores(Biomes.DEEP_COLD_OCEAN, Level.OVERWORLD);
        assertTrue(ocean.contains("amethyst_ore_deep") && ocean.contains("titane_ore_deep"));
        assertTrue(ores(key("nether_wastes"), Level.NETHER).isEmpty());
    }
}
