// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server.network;

import java.util.Optional;

public record Filterable<T>(T raw, Optional<T> filtered) {
    public static <T> Filterable<T> passThrough(T value) { return new Filterable<>(value, Optional.empty()); }

    public T get(boolean filterEnabled) { return filterEnabled ? filtered.orElse(raw) : raw; }
}
