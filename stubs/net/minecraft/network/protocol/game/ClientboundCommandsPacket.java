// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.protocol.game;

import java.util.List;

/** Stand-in: carries the root command names the receiving player may use. */
public record ClientboundCommandsPacket(List<String> commands) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
