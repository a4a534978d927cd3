// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.chat;

public interface OutgoingChatMessage {
    Component content();

    static OutgoingChatMessage create(PlayerChatMessage message) { return new Player(message); }

    record Player(PlayerChatMessage message) implements OutgoingChatMessage {
        @Override public Component content() { return message.decoratedContent(); }
    }
}
