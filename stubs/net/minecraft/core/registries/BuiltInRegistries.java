// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Each registry loads the vanilla class that fills it on its first lookup. */
public class BuiltInRegistries {
    public static final Registry<net.minecraft.world.level.block.Block> BLOCK = reg(Registries.BLOCK, "air", "net.minecraft.world.level.block.Blocks");
    public static final Registry<net.minecraft.world.item.Item> ITEM = reg(Registries.ITEM, "air", "net.minecraft.world.item.Items");
    public static final Registry<net.minecraft.world.level.material.Fluid> FLUID = reg(Registries.FLUID, "empty", "net.minecraft.world.level.material.Fluids");
    public static final Registry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE = reg(Registries.ENTITY_TYPE, "pig", "net.minecraft.world.entity.EntityTypes");
    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPE = reg(Registries.BLOCK_ENTITY_TYPE, null, "net.minecraft.world.level.block.entity.BlockEntityType");
    public static final Registry<net.minecraft.world.inventory.MenuType<?>> MENU = reg(Registries.MENU, null, "net.minecraft.world.inventory.MenuType");
    public static final Registry<net.minecraft.world.effect.MobEffect> MOB_EFFECT = reg(Registries.MOB_EFFECT, null, "net.minecraft.world.effect.MobEffects");
    /**
     * Nothing fills this registry here, while the game's has the vanilla creative tabs.
     */
    public static final Registry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TAB = reg(Registries.CREATIVE_MODE_TAB, null, null);
    public static final Registry<net.minecraft.core.component.DataComponentType<?>> DATA_COMPONENT_TYPE = reg(Registries.DATA_COMPONENT_TYPE, null, "net.minecraft.core.component.DataComponents");
    public static final Registry<net.minecraft.sounds.SoundEvent> SOUND_EVENT = reg(Registries.SOUND_EVENT, null, "net.minecraft.sounds.SoundEvents");
    public static final Registry<net.minecraft.world.entity.ai.attributes.Attribute> ATTRIBUTE = reg(Registries.ATTRIBUTE, null, "net.minecraft.world.entity.ai.attributes.Attributes");

    public static final Registry<net.minecraft.world.item.crafting.RecipeType<?>> RECIPE_TYPE = reg(Registries.RECIPE_TYPE, null, "net.minecraft.world.item.crafting.RecipeType");
    public static final Registry<net.minecraft.core.particles.ParticleType<?>> PARTICLE_TYPE = reg(Registries.PARTICLE_TYPE, null, "net.minecraft.core.particles.ParticleTypes");

    private static <T> Registry<T> reg(ResourceKey<Registry<T>> key, String defaultId, String content) {
        return new MappedRegistry<>(key, defaultId == null ? null : Identifier.withDefaultNamespace(defaultId), content);
    }

    /** The registry of registries, used by RegistryAccess. */
    public static Registry<?> byKey(ResourceKey<?> key) {
        // Only the registries declared in this class are found, matched by key identity; the
        // game's registry of registries holds every built-in one.
        for (java.lang.reflect.Field f : BuiltInRegistries.class.getFields()) {
            try {
                if (f.get(null) instanceof Registry<?> r && r.key() == key) return r;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
