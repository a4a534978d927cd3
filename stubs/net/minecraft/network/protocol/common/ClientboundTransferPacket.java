// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.protocol.common;

public record ClientboundTransferPacket(String host, int port) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
}
