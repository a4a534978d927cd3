package fr.lanrario.pala.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** API serveur : affiche une "popup" (toast) au client Pala d'un joueur. */
public final class PalaPopup {

    private PalaPopup() {}

    /** Popup avec texte seulement. */
    public static void send(ServerPlayer player, String text) {
        // A null title gives a popup with text only.
        send(player, null, text);
    }

    /** Popup avec titre + texte. */
    public static void send(ServerPlayer player, String title, String text) {
        // A missing player or text sends nothing instead of failing.
        if (player == null || text == null) return;
        ServerPlayNetworking.send(player, new PopupPayload(title, text));
    }

    /** Texte formaté (Component). */
    public static void send(ServerPlayer player, Component message) {
        if (player == null || message == null) return;
        // Only the plain string is sent, so any styling on the Component is lost.
        send(player, null, message.getString());
    }
}
