/*
 * Record holding one string, sent under the pala:jobs_data identifier; its codec writes and reads
 * that string as length-prefixed UTF text.
 */
package fr.lanrario.pala.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Serveur → client : instantané textuel des métiers (ligne par métier). */
public record JobsDataPayload(String payload) implements CustomPacketPayload {

    public static final Type<JobsDataPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("pala", "jobs_data"));

    /**
     * Both directions share the 32767 cap; FriendlyByteBuf rejects a longer string rather than
     * cutting it.
     */
    public static final StreamCodec<FriendlyByteBuf, JobsDataPayload> CODEC = StreamCodec.of(
            (buf, value) -> buf.writeUtf(value.payload, 32767),
            buf -> new JobsDataPayload(buf.readUtf(32767)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
