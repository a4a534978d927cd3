// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.ChatDecorator;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ServerMessageDecoratorEvent {
    private ServerMessageDecoratorEvent() {}

    public static final Identifier CONTENT_PHASE = Identifier.fromNamespaceAndPath("fabric", "content");
    public static final Identifier STYLING_PHASE = Identifier.fromNamespaceAndPath("fabric", "styling");

    /** Decorators run in phase order, each one receiving the previous one's output. */
    public static final Event<ChatDecorator> EVENT = EventFactory.createArrayBacked(ChatDecorator.class, ls -> (sender, message) -> {
        Component m = message;
        for (ChatDecorator d : ls) m = d.decorate(sender, m);
        return m;
    });

    static {
        EVENT.addPhaseOrdering(CONTENT_PHASE, Event.DEFAULT_PHASE);
        EVENT.addPhaseOrdering(Event.DEFAULT_PHASE, STYLING_PHASE);
    }
}
