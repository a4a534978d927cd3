// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;

public record ClientboundDisguisedChatPacket(Component message, ChatType.Bound chatType) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
