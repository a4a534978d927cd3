/*
 * Empty record sent as a bare request signal under pala:jobs_request; having no fields, one shared
 * INSTANCE stands for every request.
 */
package fr.lanrario.pala.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → serveur : demande les métiers du joueur (sans charge utile). */
public record JobsRequestPayload() implements CustomPacketPayload {

    public static final JobsRequestPayload INSTANCE = new JobsRequestPayload();

    public static final Type<JobsRequestPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("pala", "jobs_request"));

    /**
     * StreamCodec.unit writes no bytes and decodes to INSTANCE, so the packet body is empty on the
     * wire.
     */
    public static final StreamCodec<FriendlyByteBuf, JobsRequestPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
