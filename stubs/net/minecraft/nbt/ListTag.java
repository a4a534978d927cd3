// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { return list.set(i, t); }
    @Override public void add(int i, Tag t) { list.add(i, t); }
    @Override public Tag remove(int i) { return list.remove(i); }

    public CompoundTag getCompoundOrEmpty(int i) {
        return i >= 0 && i < size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public Optional<String> getString(int i) { return i >= 0 && i < size() ? list.get(i).asString() : Optional.empty(); }

    public String getStringOr(int i, String def) { return getString(i).orElse(def); }

    public Optional<CompoundTag> getCompound(int i) {
        return i >= 0 && i < size() && list.get(i) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    @Override public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.copy());
        return copy;
    }
}
