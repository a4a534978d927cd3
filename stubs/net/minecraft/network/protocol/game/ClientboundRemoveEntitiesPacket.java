// Stand-in: the host's class, reduced to what the host's start uses.
package net.minecraft.network.protocol.game;

public record ClientboundRemoveEntitiesPacket(int... entityIds) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
