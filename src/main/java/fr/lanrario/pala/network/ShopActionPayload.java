/*
 * Serverbound shop request naming an item id, an action code, an amount and the unit price the
 * client saw, encoded in that field order.
 */
package fr.lanrario.pala.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Achat ou vente envoyé au serveur (play, serverbound). */
public record ShopActionPayload(String id, int action, int amount, double expectedUnit) implements CustomPacketPayload {

    /**
     * These are the codes carried in the action field; the codec itself does not check that a
     * received value is one of them.
     */
    public static final int BUY = 0, SELL = 1, SELL_ALL = 2;

    public static final Type<ShopActionPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("pala", "shop_action"));

    public static final StreamCodec<FriendlyByteBuf, ShopActionPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                // Ids longer than 256 characters fail on both write and read.
                buf.writeUtf(p.id, 256);
                buf.writeVarInt(p.action);
                buf.writeVarInt(p.amount);
                // Prix unitaire attendu par le client.
                buf.writeDouble(p.expectedUnit);
            },
            buf -> new ShopActionPayload(buf.readUtf(256), buf.readVarInt(), buf.readVarInt(),
                    buf.readDouble()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
