// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** Reads from a CompoundTag; entries that fail to decode are skipped. */
public class TagValueInput implements ValueInput {
    /**
     * In this stub the reporter is kept but never called, so a value that fails to decode just
     * comes back empty, unlike the game's TagValueInput, which reports such failures to its
     * ProblemReporter.
     */
    private final ProblemReporter problems;
    private final HolderLookup.Provider lookup;
    private final DynamicOps<Tag> ops;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter problems, HolderLookup.Provider lookup, DynamicOps<Tag> ops, CompoundTag input) {
        this.problems = problems;
        this.lookup = lookup;
        this.ops = ops;
        this.input = input;
    }

    public static ValueInput create(ProblemReporter problems, HolderLookup.Provider lookup, CompoundTag tag) {
        HolderLookup.Provider l = lookup == null ? RegistryAccess.STANDIN : lookup;
        return new TagValueInput(problems, l, l.createSerializationContext(NbtOps.INSTANCE), tag);
    }

    private ValueInput wrap(CompoundTag tag) { return new TagValueInput(problems, lookup, ops, tag); }

    private <T> Optional<T> decode(Codec<T> codec, Tag tag) {
        try {
            return codec.parse(ops, tag).result();
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }

    @Override public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag t = input.get(key);
        return t == null ? Optional.empty() : decode(codec, t);
    }

    @SuppressWarnings("unchecked")
    @Override public <T> Optional<T> read(MapCodec<T> codec) {
        try {
            return Optional.ofNullable(codec.decode((Map<String, Object>) ops.toJava(input)));
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }

    @Override public Optional<ValueInput> child(String key) { return input.getCompound(key).map(this::wrap); }
    @Override public ValueInput childOrEmpty(String key) { return wrap(input.getCompoundOrEmpty(key)); }

    @Override public Optional<ValueInputList> childrenList(String key) { return input.getList(key).map(this::children); }
    @Override public ValueInputList childrenListOrEmpty(String key) { return children(input.getListOrEmpty(key)); }

    private ValueInputList children(ListTag list) {
        List<ValueInput> out = new ArrayList<>();
        for (Tag t : list) if (t instanceof CompoundTag c) out.add(wrap(c));
        return new ValueInputList() {
            @Override public boolean isEmpty() { return out.isEmpty(); }
            @Override public Stream<ValueInput> stream() { return out.stream(); }
            @Override public Iterator<ValueInput> iterator() { return out.iterator(); }
        };
    }

    @Override public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) { return input.getList(key).map(l -> typed(l, codec)); }
    @Override public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) { return typed(input.getListOrEmpty(key), codec); }

    private <T> TypedInputList<T> typed(ListTag list, Codec<T> codec) {
        List<T> out = new ArrayList<>();
        for (Tag t : list) decode(codec, t).ifPresent(out::add);
        return new TypedInputList<>() {
            @Override public boolean isEmpty() { return out.isEmpty(); }
            @Override public Stream<T> stream() { return out.stream(); }
            @Override public Iterator<T> iterator() { return out.iterator(); }
        };
    }

    @Override public boolean getBooleanOr(String key, boolean def) { return input.getBooleanOr(key, def); }
    @Override public byte getByteOr(String key, byte def) { return input.getByteOr(key, def); }
    @Override public int getShortOr(String key, short def) { return input.getShortOr(key, def); }
    @Override public Optional<Integer> getInt(String key) { return input.getInt(key); }
    @Override public int getIntOr(String key, int def) { return input.getIntOr(key, def); }
    @Override public Optional<Long> getLong(String key) { return input.getLong(key); }
    @Override public long getLongOr(String key, long def) { return input.getLongOr(key, def); }
    @Override public float getFloatOr(String key, float def) { return input.getFloatOr(key, def); }
    @Override public double getDoubleOr(String key, double def) { return input.getDoubleOr(key, def); }
    @Override public Optional<String> getString(String key) { return input.getString(key); }
    @Override public String getStringOr(String key, String def) { return input.getStringOr(key, def); }
    @Override public HolderLookup.Provider lookup() { return lookup; }
}
