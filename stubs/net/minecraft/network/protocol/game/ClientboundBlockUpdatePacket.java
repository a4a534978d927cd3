// Stand-in: the host's class, reduced to what the host's start uses.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public record ClientboundBlockUpdatePacket(BlockPos pos, BlockState blockState) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
