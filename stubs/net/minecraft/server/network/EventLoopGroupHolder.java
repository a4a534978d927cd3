// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server.network;

public class EventLoopGroupHolder {
    private final boolean nativeTransport;

    private EventLoopGroupHolder(boolean nativeTransport) { this.nativeTransport = nativeTransport; }

    public static EventLoopGroupHolder remote(boolean nativeTransport) { return new EventLoopGroupHolder(nativeTransport); }

    public boolean nativeTransport() { return nativeTransport; }
}
