// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.chat;

import java.util.UUID;

/**
 * The game's message also carries a signature, a link and a filter mask.
 */
public record PlayerChatMessage(UUID sender, String signedContent, Component unsignedContent) {
    public static PlayerChatMessage unsigned(UUID sender, String content) { return new PlayerChatMessage(sender, content, null); }

    public PlayerChatMessage withUnsignedContent(Component content) { return new PlayerChatMessage(sender, signedContent, content); }

    public Component decoratedContent() { return unsignedContent != null ? unsignedContent : Component.literal(signedContent); }
}
