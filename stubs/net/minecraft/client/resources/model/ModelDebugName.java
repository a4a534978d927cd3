// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.resources.model;

@FunctionalInterface
public interface ModelDebugName {
    String debugName();
}
