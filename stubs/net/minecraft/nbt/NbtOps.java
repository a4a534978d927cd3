// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    @Override public Object toJava(Tag tag) {
        if (tag == null) return null;
        if (tag instanceof CompoundTag c) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : c.keySet()) m.put(k, toJava(c.get(k)));
            return m;
        }
        if (tag instanceof ListTag l) {
            List<Object> out = new ArrayList<>();
            for (Tag t : l) out.add(toJava(t));
            return out;
        }
        if (tag instanceof NumericTag n) return n.box();
        return tag.asString().orElse(null);
    }

    @Override public Tag fromJava(Object tree) {
        if (tree instanceof Map<?, ?> m) {
            CompoundTag c = new CompoundTag();
            m.forEach((k, v) -> { if (v != null) c.put((String) k, fromJava(v)); });
            return c;
        }
        if (tree instanceof List<?> l) {
            ListTag t = new ListTag();
            for (Object o : l) t.add(fromJava(o));
            return t;
        }
        if (tree instanceof Boolean b) return new NumericTag((byte) (b ? 1 : 0));
        if (tree instanceof Number n) return new NumericTag(n);
        // A null tree becomes an empty compound here, while the game's NbtOps uses the end tag as
        // its empty value.
        if (tree == null) return new CompoundTag();
        return new StringTag(tree.toString());
    }
}
