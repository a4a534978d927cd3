/*
 * Sends the client a map from UUID to a one-byte gender code, as a full snapshot when replace is
 * true or as a set of changes otherwise. On the wire this is the flag, a VarInt count, then a UUID
 * and a byte per entry.
 */
package fr.lanrario.pala.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Genres serveur, livrés aux clients (play, clientbound) : {@code replace} = snapshot complet,
 * sinon liste de différences.
 */
public record GenderPayload(boolean replace, Map<UUID, Byte> genders) implements CustomPacketPayload {

    /**
     * Counts outside 0..MAX_ENTRIES make decoding throw before the map is filled.
     */
    private static final int MAX_ENTRIES = 4096;

    public static final Type<GenderPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("pala", "genders"));

    public static final StreamCodec<FriendlyByteBuf, GenderPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.replace);
                buf.writeVarInt(p.genders.size());
                for (var e : p.genders.entrySet()) {
                    buf.writeUUID(e.getKey());
                    // The Byte value is unboxed to an int for writeByte.
                    buf.writeByte(e.getValue());
                }
            },
            buf -> {
                boolean replace = buf.readBoolean();
                int size = buf.readVarInt();
                if (size < 0 || size > MAX_ENTRIES) throw new IllegalArgumentException("GenderPayload : " + size + " entrées");
                Map<UUID, Byte> genders = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    // Arguments are evaluated left to right, so each UUID is read before its byte;
                    // a repeated UUID keeps the last byte.
                    genders.put(buf.readUUID(), buf.readByte());
                }
                return new GenderPayload(replace, genders);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
