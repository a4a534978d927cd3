// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.protocol.common;

public record ClientboundCustomPayloadPacket(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
}
