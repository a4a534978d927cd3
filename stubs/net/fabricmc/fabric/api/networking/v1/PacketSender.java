// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface PacketSender {
    Packet<?> createPacket(CustomPacketPayload payload);

    void sendPacket(Packet<?> packet);

    default void sendPacket(CustomPacketPayload payload) { sendPacket(createPacket(payload)); }
}
