// Stand-in: the host's class, reduced to what the mod calls.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /**
     * Plain-map encode and decode exist only in this stub; DFU's MapCodec works through
     * DynamicOps, MapLike and RecordBuilder.
     */
    public abstract void encode(A value, Map<String, Object> map);

    public abstract A decode(Map<String, Object> map);

    public static <A> MapCodec<A> of(BiConsumer<A, Map<String, Object>> encoder, Function<Map<String, Object>, A> decoder) {
        return new MapCodec<>() {
            @Override public void encode(A value, Map<String, Object> map) { encoder.accept(value, map); }
            @Override public A decode(Map<String, Object> map) { return decoder.apply(map); }
        };
    }

    public Codec<A> codec() {
        return Codec.of(v -> { Map<String, Object> m = new LinkedHashMap<>(); encode(v, m); return m; }, t -> decode(Codec.asMap(t)));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of((s, m) -> encode(from.apply(s), m), m -> to.apply(decode(m)));
    }
}
