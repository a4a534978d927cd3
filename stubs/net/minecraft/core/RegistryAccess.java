// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.DataFiles;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The stand-in's only registry access: the built-in registries plus data-driven ones read from the class path. */
    Frozen STANDIN = new Frozen() {
        private final Map<ResourceKey<?>, Registry<?>> data = new ConcurrentHashMap<>();

        @SuppressWarnings("unchecked")
        @Override public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
            Registry<?> builtin = BuiltInRegistries.byKey(key);
            if (builtin != null) return Optional.of((Registry<T>) builtin);
            // Registries that are neither built in nor among enchantments, damage types and placed
            // features give empty here, though the game has more.
            return Optional.ofNullable((Registry<T>) data.computeIfAbsent(key, RegistryAccess::loadData));
        }
    };

    @Override
    <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

    @Override
    default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.identifier()));
    }

    interface Frozen extends RegistryAccess {}

    /** Vanilla entries (declared by key in code) parsed from {}, then the data files of the same kind. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Registry<?> loadData(ResourceKey<?> key) {
        Codec codec;
        String vanilla;
        if (key == Registries.ENCHANTMENT) {
            codec = net.minecraft.world.item.enchantment.Enchantment.DIRECT_CODEC;
            vanilla = "net.minecraft.world.item.enchantment.Enchantments";
        } else if (key == Registries.DAMAGE_TYPE) {
            codec = net.minecraft.world.damagesource.DamageType.DIRECT_CODEC;
            vanilla = "net.minecraft.world.damagesource.DamageTypes";
        } else if (key == Registries.PLACED_FEATURE) {
            codec = net.minecraft.world.level.levelgen.placement.PlacedFeature.DIRECT_CODEC;
            vanilla = null;
        } else {
            return null;
        }
        MappedRegistry reg = new MappedRegistry((ResourceKey) key);
        Map<Identifier, JsonElement> files = DataFiles.list(key.identifier().getPath());
        if (vanilla != null) {
            try {
                for (java.lang.reflect.Field f : Class.forName(vanilla).getFields()) {
                    // A vanilla entry without a data file of its id is parsed from an empty
                    // object, not from the game's definition; placed features get no vanilla
                    // entries.
                    if (f.get(null) instanceof ResourceKey<?> k && !files.containsKey(k.identifier())) {
                        JsonObject json = new JsonObject();
                        // The vanilla effect the mod reads: the curse of binding keeps worn armour on.
                        if (k.identifier().getPath().equals("binding_curse")) {
                            JsonObject effects = new JsonObject();
                            effects.add("minecraft:prevent_armor_change", new JsonObject());
                            json.add("effects", effects);
                        }
                        reg.register(k, codec.parse(JsonOps.INSTANCE, json).getOrThrow());
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        files.forEach((id, json) -> reg.register(ResourceKey.create((ResourceKey) key, id), codec.parse(JsonOps.INSTANCE, json).getOrThrow()));
        return reg;
    }
}
