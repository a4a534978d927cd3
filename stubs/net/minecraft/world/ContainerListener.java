// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world;

public interface ContainerListener {
    void containerChanged(Container container);
}
