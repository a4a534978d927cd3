/*
 * Sends the client a shop snapshot: an open flag, a money value, the lnMin and lnMax bounds, a
 * sell cap and a list of per-item entries. The encoder writes the header values, then a VarInt
 * count, then each entry's id and four doubles. The decoder reads them back in exactly that order.
 */
package fr.lanrario.pala.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShopDataPayload(boolean open, double money, double lnMin, double lnMax,
                              double sellCap, List<Entry> entries) implements CustomPacketPayload {

    /**
     * One row per item id, holding buy and sell prices plus level and delta values, all sent as
     * doubles.
     */
    public record Entry(String id, double buy, double sell, double level, double delta) {}

    public static final Type<ShopDataPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("pala", "shop_data"));

    public static final StreamCodec<FriendlyByteBuf, ShopDataPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.open);
                buf.writeDouble(p.money);
                buf.writeDouble(p.lnMin);
                buf.writeDouble(p.lnMax);
                buf.writeDouble(p.sellCap);
                buf.writeVarInt(p.entries.size());
                for (Entry e : p.entries) {
                    buf.writeUtf(e.id, 256);
                    buf.writeDouble(e.buy);
                    buf.writeDouble(e.sell);
                    buf.writeDouble(e.level);
                    buf.writeDouble(e.delta);
                }
            },
            buf -> {
                boolean open = buf.readBoolean();
                double money = buf.readDouble();
                double lnMin = buf.readDouble();
                double lnMax = buf.readDouble();
                double sellCap = buf.readDouble();
                // A count above 4096 is clamped rather than rejected, so only the first 4096
                // entries are read; a negative count reaches the ArrayList constructor, which
                // throws.
                int n = Math.min(buf.readVarInt(), 4096);
                List<Entry> entries = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    entries.add(new Entry(buf.readUtf(256), buf.readDouble(),
                            buf.readDouble(), buf.readDouble(), buf.readDouble()));
                }
                return new ShopDataPayload(open, money, lnMin, lnMax, sellCap, entries);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
