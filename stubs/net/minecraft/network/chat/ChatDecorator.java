// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.chat;

import net.minecraft.server.level.ServerPlayer;

public interface ChatDecorator {
    ChatDecorator PLAIN = (sender, message) -> message;

    Component decorate(ServerPlayer sender, Component message);
}
