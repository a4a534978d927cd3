// Stand-in: the host's class, reduced to what the host's start uses. One JVM, so it carries the server's menu itself.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public record ClientboundOpenScreenPacket(int containerId, Component title, AbstractContainerMenu menu) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
