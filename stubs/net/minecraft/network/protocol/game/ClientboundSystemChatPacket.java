// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.protocol.game;

public record ClientboundSystemChatPacket(net.minecraft.network.chat.Component content, boolean overlay) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
