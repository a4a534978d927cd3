// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.nbt;

import java.util.Optional;

public interface Tag {
    Tag copy();

    default Optional<String> asString() { return Optional.empty(); }

    default Optional<Integer> asInt() { return Optional.empty(); }

    default Optional<Double> asDouble() { return Optional.empty(); }
}
