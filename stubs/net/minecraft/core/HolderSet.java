// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    boolean contains(Holder<T> holder);

    default int size() { return (int) stream().count(); }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        List<Holder<T>> list = List.of(holders);
        return new HolderSet<>() {
            @Override public Stream<Holder<T>> stream() { return list.stream(); }
            // Compares values by identity; the game compares the holders themselves.
            @Override public boolean contains(Holder<T> h) { return list.stream().anyMatch(x -> x.value() == h.value()); }
            @Override public java.util.Iterator<Holder<T>> iterator() { return list.iterator(); }
        };
    }

    /** The members of a tag, read from the registry when asked. */
    class Named<T> implements HolderSet<T> {
        private final Registry<T> registry;
        private final TagKey<T> key;

        public Named(Registry<T> registry, TagKey<T> key) {
            this.registry = registry;
            this.key = key;
        }

        public TagKey<T> key() { return key; }

        @Override public Stream<Holder<T>> stream() {
            return registry.listElements().filter(h -> registry.isInTag(key, h.value())).map(h -> (Holder<T>) h);
        }

        /**
         * Also asks the registry by value; the game checks only the holder's tags.
         */
        @Override public boolean contains(Holder<T> holder) { return holder.is(key) || registry.isInTag(key, holder.value()); }

        @Override public java.util.Iterator<Holder<T>> iterator() { return stream().iterator(); }
    }
}
