// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = tag("water", "water", "flowing_water");
    public static final TagKey<Fluid> LAVA = tag("lava", "lava", "flowing_lava");

    private FluidTags() {}

    private static TagKey<Fluid> tag(String name, String... members) {
        TagKey<Fluid> key = TagKey.create(Registries.FLUID, Identifier.withDefaultNamespace(name));
        // Hard-codes tag members, which the game loads from data packs.
        MappedRegistry.bindTag(key, members);
        return key;
    }
}
