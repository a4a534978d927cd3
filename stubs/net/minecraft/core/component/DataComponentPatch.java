// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** Changes over an item's default components: a value set, or Optional.empty() for a removed one. */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    private final Map<DataComponentType<?>, Optional<?>> changes;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) { this.changes = changes; }

    public static Builder builder() { return new Builder(); }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() { return Collections.unmodifiableSet(changes.entrySet()); }

    public boolean isEmpty() { return changes.isEmpty(); }

    public int size() { return changes.size(); }

    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) { changes.put(type, Optional.of(value)); return this; }

        public Builder remove(DataComponentType<?> type) { changes.put(type, Optional.empty()); return this; }

        public DataComponentPatch build() { return changes.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(changes)); }
    }
}
