/*
 * Sends a set of player UUIDs from server to client on the pala:carry channel. The encoder writes
 * a VarInt count and then each UUID. The decoder checks that count before rebuilding the set.
 */
package fr.lanrario.pala.network;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Ensemble des joueurs concernés par le portage (play, clientbound). */
public record CarryPayload(Set<UUID> arms) implements CustomPacketPayload {

    /**
     * Upper bound on the decoded count: a negative or larger VarInt makes decoding throw instead
     * of looping over an oversized count.
     */
    private static final int MAX_ENTRIES = 4096;

    public static final Type<CarryPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("pala", "carry"));

    public static final StreamCodec<FriendlyByteBuf, CarryPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.arms.size());
                for (UUID id : p.arms) {
                    buf.writeUUID(id);
                }
            },
            buf -> {
                int size = buf.readVarInt();
                if (size < 0 || size > MAX_ENTRIES) {
                    throw new IllegalArgumentException("CarryPayload : " + size + " entrées");
                }
                // Duplicate UUIDs on the wire collapse into one entry, so the resulting set can be
                // smaller than size.
                Set<UUID> arms = new HashSet<>();
                for (int i = 0; i < size; i++) {
                    arms.add(buf.readUUID());
                }
                return new CarryPayload(arms);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
