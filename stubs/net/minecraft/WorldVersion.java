// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft;

public interface WorldVersion {
    String name();
}
