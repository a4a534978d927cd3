// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.syncher.SynchedEntityData;

public record ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> packedItems) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
