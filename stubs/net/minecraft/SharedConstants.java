// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion CURRENT = () -> "26.1";

    private SharedConstants() {}

    public static WorldVersion getCurrentVersion() { return CURRENT; }

    public static int getProtocolVersion() { return 775; }
}
