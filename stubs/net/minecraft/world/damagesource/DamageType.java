// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;

public record DamageType(String msgId, float exhaustion) {
    /** Reads {"message_id": ..., "exhaustion": ...}; both optional so {} is a valid entry. */
    public static final Codec<DamageType> DIRECT_CODEC = Codec.of(t -> {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message_id", t.msgId());
        m.put("exhaustion", (double) t.exhaustion());
        return m;
    }, tree -> {
        Map<?, ?> m = tree instanceof Map<?, ?> map ? map : Map.of();
        Object id = m.get("message_id");
        Object ex = m.get("exhaustion");
        return new DamageType(id instanceof String s ? s : "generic", ex instanceof Number n ? n.floatValue() : 0.0f);
    });
}
