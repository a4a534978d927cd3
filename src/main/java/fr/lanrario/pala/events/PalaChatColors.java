/*
 * Rewrites chat messages from ranked players during Fabric's styling phase, turning &0-&9 and
 * &a-&f into section-sign colour codes.
 */
package fr.lanrario.pala.events;

import fr.lanrario.pala.core.PalaStorage;

import net.fabricmc.fabric.api.message.v1.ServerMessageDecoratorEvent;
import net.minecraft.network.chat.Component;

/** Codes couleur &0-&f dans les messages de chat des joueurs ayant un rang. */
public final class PalaChatColors {
    private PalaChatColors() {}

    public static void register() {
        ServerMessageDecoratorEvent.EVENT.register(ServerMessageDecoratorEvent.STYLING_PHASE,
                (sender, message) -> {
                    // Messages with no sending player are returned unchanged.
                    if (sender == null) {
                        return message;
                    }
                    String rank = PalaStorage.get().data(sender.getUUID()).rank;
                    String text = message.getString();
                    // Players with no rank or with "default", and texts without '&', keep their
                    // original component.
                    if (rank == null || rank.equals("default") || !text.contains("&")) {
                        return message;
                    }
                    // The message is rebuilt from its plain string, so existing styling is
                    // dropped; for example "&cHi" becomes "§cHi", and '&' followed by a non-hex
                    // character stays as it is.
                    return Component.literal(text.replaceAll("&([0-9a-fA-F])", "§$1"));
                });
    }
}
