// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here because of the LinkedHashMap, so keySet, toString and NbtIo
     * write tags in the order they were put; the game's CompoundTag keeps its tags in a HashMap,
     * whose order is unspecified.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public static final Codec<CompoundTag> CODEC = Codec.of(NbtOps.INSTANCE::toJava, t -> {
        if (NbtOps.INSTANCE.fromJava(t) instanceof CompoundTag c) return c;
        throw new IllegalArgumentException("Not a compound: " + t);
    });

    public Tag put(String key, Tag value) { return tags.put(key, value); }
    public void putString(String key, String v) { tags.put(key, new StringTag(v)); }
    public void putInt(String key, int v) { tags.put(key, new NumericTag(v)); }
    public void putLong(String key, long v) { tags.put(key, new NumericTag(v)); }
    public void putDouble(String key, double v) { tags.put(key, new NumericTag(v)); }
    public void putFloat(String key, float v) { tags.put(key, new NumericTag(v)); }
    public void putByte(String key, byte v) { tags.put(key, new NumericTag(v)); }
    public void putShort(String key, short v) { tags.put(key, new NumericTag(v)); }
    public void putBoolean(String key, boolean v) { tags.put(key, new NumericTag((byte) (v ? 1 : 0))); }

    public Tag get(String key) { return tags.get(key); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Tag remove(String key) { return tags.remove(key); }
    public Set<String> keySet() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }

    private Optional<Number> number(String key) {
        return tags.get(key) instanceof NumericTag n ? Optional.of(n.box()) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }
    public int getIntOr(String key, int def) { return getInt(key).orElse(def); }
    public Optional<Long> getLong(String key) { return number(key).map(Number::longValue); }
    public long getLongOr(String key, long def) { return getLong(key).orElse(def); }
    public Optional<Double> getDouble(String key) { return number(key).map(Number::doubleValue); }
    public double getDoubleOr(String key, double def) { return getDouble(key).orElse(def); }
    public Optional<Float> getFloat(String key) { return number(key).map(Number::floatValue); }
    public float getFloatOr(String key, float def) { return getFloat(key).orElse(def); }
    public Optional<Byte> getByte(String key) { return number(key).map(Number::byteValue); }
    public byte getByteOr(String key, byte def) { return getByte(key).orElse(def); }
    public Optional<Short> getShort(String key) { return number(key).map(Number::shortValue); }
    public short getShortOr(String key, short def) { return getShort(key).orElse(def); }
    public Optional<Boolean> getBoolean(String key) { return number(key).map(n -> n.byteValue() != 0); }
    public boolean getBooleanOr(String key, boolean def) { return getBoolean(key).orElse(def); }
    public Optional<String> getString(String key) { Tag t = tags.get(key); return t == null ? Optional.empty() : t.asString(); }
    public String getStringOr(String key, String def) { return getString(key).orElse(def); }
    public Optional<CompoundTag> getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty(); }
    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }
    public Optional<ListTag> getList(String key) { return tags.get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty(); }
    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    public <T> void store(String key, Codec<T> codec, T value) {
        Tag t = codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow();
        tags.put(key, t);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag t = tags.get(key);
        return t == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, t).result();
    }

    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(k, v.copy());
        });
        return this;
    }

    @Override public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() { return tags.toString(); }
}
