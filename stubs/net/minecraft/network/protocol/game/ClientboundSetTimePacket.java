// Stand-in: the host's class, reduced to what the host's start uses.
package net.minecraft.network.protocol.game;

public record ClientboundSetTimePacket(long gameTime, long dayTime) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
