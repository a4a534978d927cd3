// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.chat;

import java.util.Optional;
import net.minecraft.core.Holder;

public record ChatType(String translationKey) {
    public static final ChatType CHAT = new ChatType("chat.type.text");

    public static Bound bind(ChatType type, Component name) { return new Bound(Holder.direct(type), name, Optional.empty()); }

    public record Bound(Holder<ChatType> chatType, Component name, Optional<Component> targetName) {
        public Component decorate(Component content) {
            // Unlike the game, this stub skips the type's chat decoration and uses only its key
            // with a fixed fallback.
            return Component.translatableWithFallback(chatType.value().translationKey(), "<%s> %s", name, content);
        }
    }
}
