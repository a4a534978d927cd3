// Stand-in: the host's class, reduced to what the host's start uses.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.chat.Component;

/** A boss bar added or changed, or removed (name null). */
public record ClientboundBossEventPacket(UUID id, Component name, float progress) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
