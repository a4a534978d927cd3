// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.event;

import net.minecraft.resources.Identifier;

public abstract class Event<T> {
    public static final Identifier DEFAULT_PHASE = Identifier.fromNamespaceAndPath("fabric", "default");

    protected volatile T invoker;

    public final T invoker() { return invoker; }

    public abstract void register(T listener);

    /**
     * Ignores the phase; Fabric orders listeners by phase.
     */
    public void register(Identifier phase, T listener) { register(listener); }

    public void addPhaseOrdering(Identifier firstPhase, Identifier secondPhase) {}
}
