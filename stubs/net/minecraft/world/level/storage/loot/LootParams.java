// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;
import net.minecraft.util.context.ContextKeySet;

public class LootParams {
    private final ServerLevel level;
    private final Map<ContextKey<?>, Object> params;
    private final float luck;

    private LootParams(ServerLevel level, Map<ContextKey<?>, Object> params, float luck) {
        this.level = level;
        this.params = params;
        this.luck = luck;
    }

    public ServerLevel getLevel() { return level; }
    public float getLuck() { return luck; }
    public boolean hasParameter(ContextKey<?> key) { return params.containsKey(key); }

    @SuppressWarnings("unchecked")
    public <T> T getParameter(ContextKey<T> key) {
        Object v = params.get(key);
        // This stub throws IllegalArgumentException for a missing parameter, where the game throws
        // NoSuchElementException.
        if (v == null) throw new IllegalArgumentException("No parameter " + key);
        return (T) v;
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getOptionalParameter(ContextKey<T> key) { return Optional.ofNullable((T) params.get(key)); }

    public static class Builder {
        private final ServerLevel level;
        private final Map<ContextKey<?>, Object> params = new HashMap<>();
        /**
         * No builder method here sets luck, so getLuck always gives 0, unlike the game's builder,
         * which can set it.
         */
        private float luck;

        public Builder(ServerLevel level) { this.level = level; }

        public <T> Builder withParameter(ContextKey<T> key, T value) {
            params.put(key, value);
            return this;
        }

        public <T> Builder withOptionalParameter(ContextKey<T> key, T value) {
            if (value == null) params.remove(key); else params.put(key, value);
            return this;
        }

        /** Checks the set's required parameters are present and no others than its allowed ones are given. */
        public LootParams create(ContextKeySet set) {
            for (ContextKey<?> k : params.keySet()) if (!set.allowed().contains(k)) throw new IllegalArgumentException("Parameter not allowed in this context: " + k);
            for (ContextKey<?> k : set.required()) if (!params.containsKey(k)) throw new IllegalArgumentException("Missing required parameter: " + k);
            return new LootParams(level, new HashMap<>(params), luck);
        }
    }
}
