// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.protocol.game;

public record ClientboundTabListPacket(net.minecraft.network.chat.Component header, net.minecraft.network.chat.Component footer) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
