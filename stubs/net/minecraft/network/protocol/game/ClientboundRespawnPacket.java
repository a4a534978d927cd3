// Stand-in: the host's class, reduced to what the host's start uses.
package net.minecraft.network.protocol.game;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The player is now in another dimension: the client's level is made anew. */
public record ClientboundRespawnPacket(ResourceKey<Level> dimension) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
