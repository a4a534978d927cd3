// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.protocol.game;

public record ClientboundSetSubtitleTextPacket(net.minecraft.network.chat.Component text) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
