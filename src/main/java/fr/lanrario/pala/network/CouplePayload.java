/*
 * Ships the client a map from tamed-entity UUID to an optional owner. The replace flag marks it as
 * either a full snapshot or a diff in which a null owner marks a released entry. Each entry is the
 * key UUID and a presence boolean. When the owner is present, its UUID and two strings capped at
 * MAX_NAME follow.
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
 * Propriétaires de familiers, livrés aux clients (play, clientbound) : {@code replace} = snapshot
 * complet, sinon liste de différences (null = lâché).
 */
public record CouplePayload(boolean replace, Map<UUID, Owner> owners) implements CustomPacketPayload {

    /** Propriétaire : identifiant, nom, et nom du familier. */
    public record Owner(UUID id, String name, String tamedName) {}

    /**
     * Decoding rejects counts outside 0..MAX_ENTRIES, and names are cut to MAX_NAME characters on
     * write so writeUtf's length check cannot fail.
     */
    private static final int MAX_ENTRIES = 4096;
    private static final int MAX_NAME = 64;

    public static final Type<CouplePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("pala", "couples"));

    public static final StreamCodec<FriendlyByteBuf, CouplePayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.replace);
                buf.writeVarInt(p.owners.size());
                for (var e : p.owners.entrySet()) {
                    buf.writeUUID(e.getKey());
                    Owner o = e.getValue();
                    // The presence flag lets a null owner travel as a removal marker; the
                    // decoder's HashMap stores that null as the value.
                    buf.writeBoolean(o != null);
                    if (o != null) {
                        buf.writeUUID(o.id());
                        // A null name becomes an empty string and a longer one is truncated; for
                        // example, a 70-character name is sent as its first 64 characters.
                        String name = o.name() == null ? "" : o.name();
                        buf.writeUtf(name.length() > MAX_NAME ? name.substring(0, MAX_NAME) : name, MAX_NAME);
                        String tamed = o.tamedName() == null ? "" : o.tamedName();
                        buf.writeUtf(tamed.length() > MAX_NAME ? tamed.substring(0, MAX_NAME) : tamed, MAX_NAME);
                    }
                }
            },
            buf -> {
                boolean replace = buf.readBoolean();
                int size = buf.readVarInt();
                if (size < 0 || size > MAX_ENTRIES) throw new IllegalArgumentException("CouplePayload : " + size + " entrées");
                Map<UUID, Owner> owners = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    UUID tamedId = buf.readUUID();
                    // Owner fields are read in the order they were written: owner UUID, name, then
                    // tamed name.
                    Owner owner = buf.readBoolean() ? new Owner(buf.readUUID(), buf.readUtf(MAX_NAME), buf.readUtf(MAX_NAME)) : null;
                    owners.put(tamedId, owner);
                }
                return new CouplePayload(replace, owners);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
