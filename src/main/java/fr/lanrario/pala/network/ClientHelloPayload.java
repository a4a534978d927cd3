/*
 * Serverbound pala:client_hello message carrying a single version string, written and read with a
 * 64-character limit.
 */
package fr.lanrario.pala.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Envoyé par le client (play, serverbound) : déclare l'installation de Pala et sa version. */
public record ClientHelloPayload(String version) implements CustomPacketPayload {

    public static final Type<ClientHelloPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("pala", "client_hello"));

    /**
     * Using the same 64 limit on write and read keeps both ends consistent; a longer version
     * string makes encoding fail rather than being truncated.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientHelloPayload> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.version, 64),
            buf -> new ClientHelloPayload(buf.readUtf(64)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
