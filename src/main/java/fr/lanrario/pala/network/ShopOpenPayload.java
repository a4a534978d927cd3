/*
 * Serverbound one-byte request that either opens the shop or asks for fresh shop data, selected by
 * the refresh flag.
 */
package fr.lanrario.pala.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Ouverture ou rafraîchissement de la boutique. */
public record ShopOpenPayload(boolean refresh) implements CustomPacketPayload {

    public static final Type<ShopOpenPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("pala", "shop_open"));

    /**
     * The single boolean is the whole body; PalaNetwork's receiver resends data on true and opens
     * the shop on false.
     */
    public static final StreamCodec<FriendlyByteBuf, ShopOpenPayload> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeBoolean(p.refresh),
            buf -> new ShopOpenPayload(buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
