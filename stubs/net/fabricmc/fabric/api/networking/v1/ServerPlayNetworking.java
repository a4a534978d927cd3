// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private ServerPlayNetworking() {}

    public static synchronized <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.serverboundPlay().get(type.id()) == null)
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" for serverbound play");
        if (RECEIVERS.containsKey(type.id())) return false;
        RECEIVERS.put(type.id(), handler);
        return true;
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // This only checks that the payload type is registered for clientbound play, so any
        // non-null player passes. Fabric's canSend also requires that this player's client has
        // declared it can receive that channel.
        return player != null && PayloadTypeRegistry.clientboundPlay().get(type.id()) != null;
    }

    public static boolean canSend(ServerGamePacketListenerImpl handler, CustomPacketPayload.Type<?> type) { return canSend(handler.getPlayer(), type); }

    public static Packet<?> createS2CPacket(CustomPacketPayload payload) {
        // Unlike Fabric, which wraps the payload itself and leaves encoding to the connection,
        // this encodes and decodes the payload at once and wraps the decoded copy. A codec error
        // or leftover bytes therefore throw here, at the caller.
        return new ClientboundCustomPayloadPacket(roundTrip(PayloadTypeRegistry.clientboundPlay(), payload, "clientbound"));
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(createS2CPacket(payload));
    }

    /** Host entry: a client sends a serverbound payload; it is encoded, decoded and handed to its receiver. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean receive(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload decoded = roundTrip(PayloadTypeRegistry.serverboundPlay(), payload, "serverbound");
        PlayPayloadHandler handler;
        synchronized (ServerPlayNetworking.class) { handler = RECEIVERS.get(payload.type().id()); }
        if (handler == null) return false;
        MinecraftServer server = player.level().getServer();
        Context ctx = new Context(player, server, getSender(player));
        if (server != null) server.execute(() -> handler.receive(decoded, ctx));
        else handler.receive(decoded, ctx);
        return true;
    }

    public static PacketSender getSender(ServerPlayer player) {
        return new PacketSender() {
            @Override public Packet<?> createPacket(CustomPacketPayload payload) { return createS2CPacket(payload); }
            @Override public void sendPacket(Packet<?> packet) { player.connection.send(packet); }
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CustomPacketPayload roundTrip(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, CustomPacketPayload payload, String side) {
        CustomPacketPayload.TypeAndCodec<?, ?> entry = registry.get(payload.type().id());
        if (entry == null) throw new IllegalArgumentException("Payload " + payload.type().id() + " is not registered for " + side + " play");
        StreamCodec codec = entry.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new FriendlyByteBuf(), RegistryAccess.STANDIN);
        codec.encode(buf, payload);
        CustomPacketPayload back = (CustomPacketPayload) codec.decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " unread bytes");
        return back;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(ServerPlayer player, MinecraftServer server, PacketSender responseSender) {}
}
