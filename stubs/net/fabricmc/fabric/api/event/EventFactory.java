// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.Identifier;

public final class EventFactory {
    private EventFactory() {}

    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new ArrayBacked<>(type, invokerFactory);
    }

    /**
     * The emptyInvoker argument is ignored here: the invoker always comes from invokerFactory,
     * even with no listeners. Fabric's EventFactory instead uses the given empty invoker when
     * there are no listeners, and the sole listener itself when there is just one.
     */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, T emptyInvoker, Function<T[], T> invokerFactory) {
        return new ArrayBacked<>(type, invokerFactory);
    }

    /** Listeners grouped by phase; phases run in the order given by addPhaseOrdering, then by first use. */
    private static final class ArrayBacked<T> extends Event<T> {
        private final Class<? super T> type;
        private final Function<T[], T> factory;
        private final Map<Identifier, List<T>> phases = new LinkedHashMap<>();
        private final List<Identifier[]> orderings = new ArrayList<>();

        ArrayBacked(Class<? super T> type, Function<T[], T> factory) {
            this.type = type;
            this.factory = factory;
            phases.put(DEFAULT_PHASE, new ArrayList<>());
            rebuild();
        }

        @Override public void register(T listener) { register(DEFAULT_PHASE, listener); }

        @Override public synchronized void register(Identifier phase, T listener) {
            // Only the listener is null-checked here, so a null phase is accepted and stored as a
            // map key. Fabric's Event rejects a null phase with a NullPointerException.
            if (listener == null) throw new NullPointerException("listener");
            phases.computeIfAbsent(phase, p -> new ArrayList<>()).add(listener);
            rebuild();
        }

        @Override public synchronized void addPhaseOrdering(Identifier first, Identifier second) {
            phases.computeIfAbsent(first, p -> new ArrayList<>());
            phases.computeIfAbsent(second, p -> new ArrayList<>());
            orderings.add(new Identifier[] {first, second});
            rebuild();
        }

        @SuppressWarnings("unchecked")
        private void rebuild() {
            List<Identifier> order = new ArrayList<>(phases.keySet());
            // Stable topological sort: repeatedly move a phase after each phase it must follow.
            for (int pass = 0; pass < order.size() * order.size() + 1; pass++) {
                boolean moved = false;
                for (Identifier[] o : orderings) {
                    int a = order.indexOf(o[0]), b = order.indexOf(o[1]);
                    if (a > b) {
                        order.remove(a);
                        order.add(b, o[0]);
                        moved = true;
                    }
                }
                if (!moved) break;
            }
            List<T> all = new ArrayList<>();
            for (Identifier id : order) all.addAll(phases.get(id));
            T[] array = (T[]) Array.newInstance(type, all.size());
            invoker = factory.apply(all.toArray(array));
        }
    }
}
