// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

/** An ops with the registries the codecs may look values up in (the stand-in's codecs use the built-in registries directly). */
public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider registries;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) { return new RegistryOps<>(delegate, registries); }

    public HolderLookup.Provider registries() { return registries; }

    @Override public Object toJava(T input) { return delegate.toJava(input); }

    @Override public T fromJava(Object tree) { return delegate.fromJava(tree); }

    public interface RegistryInfoLookup {}
}
