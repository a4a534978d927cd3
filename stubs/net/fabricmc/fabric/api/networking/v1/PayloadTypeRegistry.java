// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public interface PayloadTypeRegistry<B extends FriendlyByteBuf> {
    <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super B, T> register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec);

    /** Registered type and codec for an id, or null. */
    CustomPacketPayload.TypeAndCodec<? super B, ? extends CustomPacketPayload> get(Identifier id);

    static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() { return PayloadTypeRegistryImpl.SERVERBOUND_PLAY; }

    static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() { return PayloadTypeRegistryImpl.CLIENTBOUND_PLAY; }
}
