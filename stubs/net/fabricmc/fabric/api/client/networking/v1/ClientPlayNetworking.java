// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.clientboundPlay().get(type.id()) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" for clientbound play");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** In game: whether the payload type is registered for the serverbound direction. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        if (Minecraft.getInstance().getConnection() == null) throw new IllegalStateException("Cannot send packets when not in game!");
        // Only the local serverbound registration is checked here, unlike Fabric, which also
        // requires the server to have announced that it can receive this payload type.
        return PayloadTypeRegistry.serverboundPlay().get(type.id()) != null;
    }

    public static void send(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) throw new IllegalStateException("Cannot send packets when not in game!");
        if (PayloadTypeRegistry.serverboundPlay().get(payload.type().id()) == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered for serverbound play");
        }
        connection.sendPayload(payload);
    }

    /** Delivers a payload received from the server to its global receiver; false if none is registered. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean handlePayload(ClientPacketListener connection, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (handler == null) return false;
        Minecraft client = Minecraft.getInstance();
        handler.receive(payload, new Context() {
            @Override public Minecraft client() { return client; }
            @Override public LocalPlayer player() { return client.player; }
            @Override public PacketSender responseSender() { return connection.packetSender(); }
        });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();

        LocalPlayer player();

        PacketSender responseSender();
    }
}
