/*
 * Sends the client the server's three gameplay toggles and a scale float, packed as one flag byte
 * followed by the float.
 */
package fr.lanrario.pala.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Réglages de gameplay serveur livrés aux clients (play, clientbound) : reculs,
 * coups critiques en sprint, hitbox, taille des seins.
 */
public record CombatRulesPayload(boolean knockback, boolean sprintCrit, boolean hitbox, float breastScale)
        implements CustomPacketPayload {

    public static final Type<CombatRulesPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("pala", "combat_rules"));

    public static final StreamCodec<FriendlyByteBuf, CombatRulesPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                // Bits 0, 1 and 2 hold knockback, sprintCrit and hitbox; for example, knockback
                // and hitbox on gives 1|4 = 5.
                buf.writeByte((p.knockback ? 1 : 0) | (p.sprintCrit ? 2 : 0) | (p.hitbox ? 4 : 0));
                buf.writeFloat(p.breastScale);
            },
            buf -> {
                // readByte is signed, but only the low three bits are tested, so any higher bits
                // are ignored; the float must be read after the byte to match write order.
                int flags = buf.readByte();
                return new CombatRulesPayload((flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0, buf.readFloat());
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
