/*
 * Carries a single outfit index as the pala:wardrobe_switch payload, encoded and decoded as one
 * VarInt.
 */
package fr.lanrario.pala.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** index du look à activer */
public record WardrobeSwitchPayload(int outfit) implements CustomPacketPayload {

    public static final Type<WardrobeSwitchPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("pala", "wardrobe_switch"));

    /**
     * A VarInt takes one byte for values 0 to 127, so a small outfit index costs one byte on the
     * wire.
     */
    public static final StreamCodec<FriendlyByteBuf, WardrobeSwitchPayload> CODEC =
            StreamCodec.of(
                    (buf, value) -> buf.writeVarInt(value.outfit),
                    buf -> new WardrobeSwitchPayload(buf.readVarInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
