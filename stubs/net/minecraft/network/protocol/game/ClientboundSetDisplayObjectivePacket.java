// Stand-in: the host's class, reduced to what the host's start uses.
package net.minecraft.network.protocol.game;

import java.util.Map;
import net.minecraft.network.chat.Component;

/** The sidebar's objective with its scores by owner (name null: no sidebar); the game sends them apart. */
public record ClientboundSetDisplayObjectivePacket(String name, Component title, Map<String, Integer> scores) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
