// Stand-in: the host's class, reduced to what the host's start uses.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import java.util.List;

/** The whole player list: each online player with the latency the server measured. */
public record ClientboundPlayerInfoUpdatePacket(List<Entry> entries) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    public record Entry(GameProfile profile, int latency) {}
}
