/*
 * Carries two integer timers, palalag and combat, as the pala:timers custom payload; its codec
 * writes both as VarInts and reads them back in the same order.
 */
package fr.lanrario.pala.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** timers palalag + mode combat */
public record TimersPayload(int palalag, int combat) implements CustomPacketPayload {

    public static final Type<TimersPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("pala", "timers"));

    public static final StreamCodec<FriendlyByteBuf, TimersPayload> CODEC =
            StreamCodec.of(
                    (buf, value) -> {
                        // Write order must match the decoder: the first VarInt read becomes
                        // palalag because constructor arguments are evaluated left to right.
                        buf.writeVarInt(value.palalag);
                        buf.writeVarInt(value.combat);
                    },
                    buf -> new TimersPayload(buf.readVarInt(), buf.readVarInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
