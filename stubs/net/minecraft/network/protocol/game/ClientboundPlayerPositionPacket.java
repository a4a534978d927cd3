// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.world.phys.Vec3;

public record ClientboundPlayerPositionPacket(int id, Vec3 position, float yRot, float xRot) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
