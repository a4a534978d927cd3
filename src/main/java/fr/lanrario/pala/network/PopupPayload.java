/*
 * Sends the client a toast with an optional title and a required text. A presence boolean precedes
 * the title, and both strings are limited to 32767 characters.
 */
package fr.lanrario.pala.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Affiche une popup (toast) dans le client Pala ; le titre est facultatif. */
public record PopupPayload(String title, String text) implements CustomPacketPayload {

    public static final Type<PopupPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("pala", "popup"));

    public static final StreamCodec<FriendlyByteBuf, PopupPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                // When the flag is false, the decoder skips the title and rebuilds it as null.
                buf.writeBoolean(p.title != null);
                if (p.title != null) buf.writeUtf(p.title, 32767);
                buf.writeUtf(p.text, 32767);
            },
            buf -> new PopupPayload(buf.readBoolean() ? buf.readUtf(32767) : null, buf.readUtf(32767)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
