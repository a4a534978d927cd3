// Stand-in: the host's class, reduced to what the host's start uses.
package net.minecraft.network.protocol.common;

public record ClientboundKeepAlivePacket(long id) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
}
