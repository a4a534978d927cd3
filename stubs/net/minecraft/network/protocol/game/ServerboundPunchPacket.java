// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.protocol.game;

public record ServerboundPunchPacket() implements net.minecraft.network.protocol.Packet<Object> {
    public static final ServerboundPunchPacket INSTANCE = new ServerboundPunchPacket();
}
