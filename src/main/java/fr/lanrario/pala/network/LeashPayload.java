/*
 * Sends the client the full current map from each leashed target UUID to its anchor. An anchor is
 * either another entity's UUID or a knot block position, and each one carries a couple flag. Each
 * entry goes out as the target UUID and a flag byte, then either a UUID or a block position chosen
 * by that byte. The decoder branches on the same bit to read the matching form back.
 */
package fr.lanrario.pala.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Laisses par entité cible (play, clientbound) : liste absolue cible → source. Chaque
 * source porte un booléen {@code couple}.
 */
public record LeashPayload(Map<UUID, Anchor> leashes) implements CustomPacketPayload {

    /** Une source de laisse : une autre entité, ou un nœud de laisse posé au monde. */
    public record Anchor(UUID holder, BlockPos knot, boolean couple) {
        /**
         * Holder anchors leave knot null; because the encoder tests holder first, an anchor with
         * both set would be written as a holder.
         */
        public static Anchor holder(UUID id, boolean couple) {
            return new Anchor(id, null, couple);
        }

        public static Anchor knot(BlockPos pos, boolean couple) {
            // immutable() keeps the stored position from changing if the caller later mutates a
            // mutable BlockPos.
            return new Anchor(null, pos.immutable(), couple);
        }
    }

    private static final int MAX_ENTRIES = 4096;

    public static final Type<LeashPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("pala", "leash"));

    public static final StreamCodec<FriendlyByteBuf, LeashPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.leashes.size());
                p.leashes.forEach((target, a) -> {
                    buf.writeUUID(target);
                    // Octet d'indicateurs : bit 0 = nœud de laisse (sinon entité), bit 1 = couple.
                    int couple = a.couple() ? 2 : 0;
                    if (a.holder() != null) {
                        buf.writeByte(couple);
                        buf.writeUUID(a.holder());
                    } else {
                        // For a knot entry, couple on gives 1|2 = 3 and off gives 1; holder
                        // entries write 2 or 0.
                        buf.writeByte(1 | couple);
                        buf.writeBlockPos(a.knot());
                    }
                });
            },
            buf -> {
                int size = buf.readVarInt();
                if (size < 0 || size > MAX_ENTRIES) throw new IllegalArgumentException("LeashPayload : " + size + " entrées");
                Map<UUID, Anchor> leashes = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    UUID target = buf.readUUID();
                    byte kind = buf.readByte();
                    boolean couple = (kind & 2) != 0;
                    // A clear bit 0 means a holder UUID follows; a set bit 0 means a block
                    // position follows.
                    leashes.put(target, (kind & 1) == 0
                            ? Anchor.holder(buf.readUUID(), couple)
                            : Anchor.knot(buf.readBlockPos(), couple));
                }
                return new LeashPayload(leashes);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
