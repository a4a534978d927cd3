// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
