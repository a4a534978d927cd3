// Stand-in: the host's class, reduced to what the mod calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/** Working stand-in of DFU's Codec: each codec maps its value to and from a plain Java tree; the ops does the format. */
public interface Codec<A> {
    /**
     * toTree and fromTree exist only in this stub; DFU's Codec has neither, and its Codec.of takes
     * an Encoder and a Decoder rather than two functions.
     */
    Object toTree(A value);

    A fromTree(Object tree);

    static <A> Codec<A> of(Function<A, Object> toTree, Function<Object, A> fromTree) {
        return new Codec<>() {
            @Override public Object toTree(A value) { return toTree.apply(value); }
            @Override public A fromTree(Object tree) { return fromTree.apply(tree); }
        };
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromJava(toTree(value)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> String.valueOf(e.getMessage()));
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(fromTree(ops.toJava(input)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> String.valueOf(e.getMessage()));
        }
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((v, m) -> m.put(name, toTree(v)), m -> {
            if (!m.containsKey(name)) throw new IllegalArgumentException("No key " + name + " in " + m);
            return fromTree(m.get(name));
        });
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of((v, m) -> v.ifPresent(x -> m.put(name, toTree(x))),
                m -> m.get(name) == null ? Optional.empty() : Optional.of(fromTree(m.get(name))));
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.of((v, m) -> { if (v != null && !v.equals(defaultValue)) m.put(name, toTree(v)); },
                m -> m.get(name) == null ? defaultValue : fromTree(m.get(name)));
    }

    default Codec<List<A>> listOf() {
        return of(l -> { List<Object> out = new ArrayList<>(); for (A a : l) out.add(toTree(a)); return out; },
                t -> { List<A> out = new ArrayList<>(); for (Object o : asList(t)) out.add(fromTree(o)); return out; });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> toTree(from.apply(s)), t -> to.apply(fromTree(t)));
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(map -> {
            Map<String, Object> out = new LinkedHashMap<>();
            // Any key tree is turned into text, so an INT key 5 is written as "5", where DFU's
            // JsonOps reports an error for a key that is not a string; reading that "5" back
            // through INT then fails in this stub.
            map.forEach((k, v) -> out.put(String.valueOf(keys.toTree(k)), values.toTree(v)));
            return out;
        }, t -> {
            Map<K, V> out = new LinkedHashMap<>();
            asMap(t).forEach((k, v) -> out.put(keys.fromTree(k), values.fromTree(v)));
            return out;
        });
    }

    static <A> Codec<A> unit(A value) { return of(v -> new LinkedHashMap<String, Object>(), t -> value); }

    Codec<Boolean> BOOL = of(b -> b, t -> t instanceof Number n ? n.intValue() != 0 : (Boolean) t);
    Codec<Byte> BYTE = of(b -> b, t -> ((Number) t).byteValue());
    Codec<Short> SHORT = of(s -> s, t -> ((Number) t).shortValue());
    Codec<Integer> INT = of(i -> i, t -> ((Number) t).intValue());
    Codec<Long> LONG = of(l -> l, t -> ((Number) t).longValue());
    Codec<Float> FLOAT = of(f -> f, t -> ((Number) t).floatValue());
    Codec<Double> DOUBLE = of(d -> d, t -> ((Number) t).doubleValue());
    Codec<String> STRING = of(s -> s, t -> {
        if (!(t instanceof String s)) throw new IllegalArgumentException("Not a string: " + t);
        return s;
    });

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object tree) {
        if (!(tree instanceof Map)) throw new IllegalArgumentException("Not a map: " + tree);
        return (Map<String, Object>) tree;
    }

    @SuppressWarnings("unchecked")
    static List<Object> asList(Object tree) {
        if (!(tree instanceof List)) throw new IllegalArgumentException("Not a list: " + tree);
        return (List<Object>) tree;
    }
}
