// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.resource.conditions.v1;

import com.mojang.serialization.MapCodec;
import net.minecraft.resources.Identifier;

public interface ResourceConditionType<T extends ResourceCondition> {
    Identifier id();

    MapCodec<T> codec();

    static <T extends ResourceCondition> ResourceConditionType<T> create(Identifier id, MapCodec<T> codec) {
        record Impl<T extends ResourceCondition>(Identifier id, MapCodec<T> codec) implements ResourceConditionType<T> {}
        return new Impl<>(id, codec);
    }
}
