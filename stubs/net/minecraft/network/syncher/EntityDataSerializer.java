// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
