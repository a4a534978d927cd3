// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.util.context;

import java.util.Set;

/** The parameters a context must have (required) and may have (allowed). */
public class ContextKeySet {
    private final Set<ContextKey<?>> required;
    private final Set<ContextKey<?>> allowed;

    public ContextKeySet(Set<ContextKey<?>> required, Set<ContextKey<?>> allowed) {
        this.required = Set.copyOf(required);
        this.allowed = Set.copyOf(allowed);
    }

    public Set<ContextKey<?>> required() { return required; }
    public Set<ContextKey<?>> allowed() { return allowed; }
}
