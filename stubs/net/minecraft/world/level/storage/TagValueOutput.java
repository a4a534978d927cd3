// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** Writes straight into a CompoundTag; values that fail to encode are skipped. */
public class TagValueOutput implements ValueOutput {
    private final ProblemReporter problems;
    private final DynamicOps<Tag> ops;
    private final CompoundTag output;

    TagValueOutput(ProblemReporter problems, DynamicOps<Tag> ops, CompoundTag output) {
        this.problems = problems;
        this.ops = ops;
        this.output = output;
    }

    public static TagValueOutput createWithContext(ProblemReporter problems, HolderLookup.Provider registries) {
        return new TagValueOutput(problems, registries == null ? NbtOps.INSTANCE : registries.createSerializationContext(NbtOps.INSTANCE), new CompoundTag());
    }

    public CompoundTag buildResult() { return output; }

    /**
     * In this stub a value the codec cannot encode is dropped without notice, and the problems
     * field is never used, unlike the game's TagValueOutput, which reports such failures to its
     * ProblemReporter.
     */
    private <T> Tag encode(Codec<T> codec, T value) {
        return codec.encodeStart(ops, value).result().orElse(null);
    }

    @Override public <T> void store(String key, Codec<T> codec, T value) {
        Tag t = encode(codec, value);
        if (t != null) output.put(key, t);
    }

    @Override public <T> void storeNullable(String key, Codec<T> codec, T value) { if (value != null) store(key, codec, value); }

    @Override public <T> void store(MapCodec<T> codec, T value) {
        Map<String, Object> fields = new LinkedHashMap<>();
        codec.encode(value, fields);
        if (ops.fromJava(fields) instanceof CompoundTag c) output.merge(c);
    }

    @Override public void putBoolean(String key, boolean value) { output.putBoolean(key, value); }
    @Override public void putByte(String key, byte value) { output.putByte(key, value); }
    @Override public void putShort(String key, short value) { output.putShort(key, value); }
    @Override public void putInt(String key, int value) { output.putInt(key, value); }
    @Override public void putLong(String key, long value) { output.putLong(key, value); }
    @Override public void putFloat(String key, float value) { output.putFloat(key, value); }
    @Override public void putDouble(String key, double value) { output.putDouble(key, value); }
    @Override public void putString(String key, String value) { output.putString(key, value); }

    @Override public ValueOutput child(String key) {
        CompoundTag c = new CompoundTag();
        output.put(key, c);
        return new TagValueOutput(problems, ops, c);
    }

    @Override public ValueOutputList childrenList(String key) {
        ListTag list = new ListTag();
        output.put(key, list);
        return new ValueOutputList() {
            @Override public ValueOutput addChild() {
                CompoundTag c = new CompoundTag();
                list.add(c);
                return new TagValueOutput(problems, ops, c);
            }
            @Override public void discardLast() { list.remove(list.size() - 1); }
            @Override public boolean isEmpty() { return list.isEmpty(); }
        };
    }

    @Override public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        output.put(key, list);
        return new TypedOutputList<>() {
            @Override public void add(T value) {
                Tag t = encode(codec, value);
                if (t != null) list.add(t);
            }
            @Override public boolean isEmpty() { return list.isEmpty(); }
        };
    }

    @Override public void discard(String key) { output.remove(key); }

    @Override public boolean isEmpty() { return output.isEmpty(); }
}
