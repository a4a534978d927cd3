// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    /**
     * No tag is found unless overridden; the game's method is abstract.
     */
    default java.util.Optional<HolderSet.Named<T>> get(net.minecraft.tags.TagKey<T> tag) { return java.util.Optional.empty(); }

    default HolderSet.Named<T> getOrThrow(net.minecraft.tags.TagKey<T> tag) {
        return get(tag).orElseThrow(() -> new IllegalStateException("Missing tag " + tag));
    }

    default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
    }
}
