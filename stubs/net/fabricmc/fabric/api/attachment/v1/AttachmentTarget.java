// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.attachment.v1;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Values live in a weak identity map keyed by the target, so any object can carry attachments. */
public interface AttachmentTarget {
    @SuppressWarnings("unchecked")
    default <A> A getAttached(AttachmentType<A> type) {
        Map<AttachmentType<?>, Object> m = Store.get(this, false);
        return m == null ? null : (A) m.get(type);
    }

    default <A> A getAttachedOrCreate(AttachmentType<A> type, Supplier<A> initializer) {
        A v = getAttached(type);
        if (v == null) {
            v = initializer.get();
            setAttached(type, v);
        }
        return v;
    }

    default <A> A getAttachedOrCreate(AttachmentType<A> type) {
        Supplier<A> init = type.initializer();
        if (init == null) throw new IllegalArgumentException("Attachment type " + type.identifier() + " has no initializer");
        return getAttachedOrCreate(type, init);
    }

    @SuppressWarnings("unchecked")
    default <A> A setAttached(AttachmentType<A> type, A value) {
        if (value == null) return removeAttached(type);
        // Values stored here are never written to save data, unlike Fabric, where an attachment
        // type with a persistence codec is saved and loaded with its target.
        return (A) Store.get(this, true).put(type, value);
    }

    @SuppressWarnings("unchecked")
    default <A> A removeAttached(AttachmentType<A> type) {
        Map<AttachmentType<?>, Object> m = Store.get(this, false);
        return m == null ? null : (A) m.remove(type);
    }

    final class Store {
        private static final ReferenceQueue<Object> QUEUE = new ReferenceQueue<>();
        private static final Map<Key, Map<AttachmentType<?>, Object>> VALUES = new HashMap<>();

        private Store() {}

        static synchronized Map<AttachmentType<?>, Object> get(Object target, boolean create) {
            for (Object k; (k = QUEUE.poll()) != null; ) VALUES.remove(k);
            Key probe = new Key(target, null);
            Map<AttachmentType<?>, Object> m = VALUES.get(probe);
            if (m == null && create) {
                m = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
                VALUES.put(new Key(target, QUEUE), m);
            }
            return m;
        }

        private static final class Key extends WeakReference<Object> {
            private final int hash;

            Key(Object referent, ReferenceQueue<Object> queue) {
                super(referent, queue);
                hash = System.identityHashCode(referent);
            }

            @Override public int hashCode() { return hash; }

            @Override public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof Key k)) return false;
                Object a = get();
                return a != null && a == k.get();
            }
        }
    }
}
