// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The client's connection to a server. No network: everything sent is recorded in the public lists, and
 *  packets from the server are handed to the handle* methods. */
public class ClientPacketListener implements ClientGamePacketListener {
    public final List<String> sentCommands = new CopyOnWriteArrayList<>();
    public final List<String> sentChats = new CopyOnWriteArrayList<>();
    public final List<Packet<?>> sentPackets = new CopyOnWriteArrayList<>();
    public final List<CustomPacketPayload> sentPayloads = new CopyOnWriteArrayList<>();
    public final List<ClickEvent.Custom> sentCustomClickActions = new CopyOnWriteArrayList<>();

    private final Minecraft minecraft;
    private final ServerData serverData;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private final ClientSuggestionProvider suggestionsProvider = new ClientSuggestionProvider(this);
    private final PacketSender packetSender = new PacketSender() {
        @Override public Packet<?> createPacket(CustomPacketPayload payload) {
            throw new UnsupportedOperationException("The stand-in has no serverbound payload packet; use sendPacket(payload)");
        }

        @Override public void sendPacket(Packet<?> packet) { send(packet); }

        @Override public void sendPacket(CustomPacketPayload payload) { sendPayload(payload); }
    };
    private ClientLevel level;

    public ClientPacketListener(Minecraft minecraft, ServerData serverData) {
        this.minecraft = minecraft;
        this.serverData = serverData;
    }

    /** The login: creates the world and the local player, then fires Fabric's JOIN. */
    public void handleLogin(ResourceKey<Level> dimension) {
        level = new ClientLevel(this, dimension);
        LocalPlayer player = new LocalPlayer(minecraft, level, this);
        level.addFreshEntity(player);
        minecraft.setLevel(level, this, player);
        playerInfoMap.putIfAbsent(player.getUUID(), new PlayerInfo(player.getGameProfile()));
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(this, packetSender, minecraft);
    }

    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        ClientPlayNetworking.handlePayload(this, packet.payload());
    }

    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        minecraft.gui.chatListener().handleSystemMessage(packet.content(), packet.overlay());
    }

    public void handlePlayerInfoUpdate(GameProfile profile) { playerInfoMap.putIfAbsent(profile.id(), new PlayerInfo(profile)); }

    public void sendCommand(String command) { sentCommands.add(command); }

    public void sendChat(String message) { sentChats.add(message); }

    public void send(Packet<?> packet) { sentPackets.add(packet); }

    public void sendPayload(CustomPacketPayload payload) { sentPayloads.add(payload); }

    public void sendCustomClickAction(ClickEvent.Custom action) { sentCustomClickActions.add(action); }

    public PacketSender packetSender() { return packetSender; }

    public Collection<PlayerInfo> getOnlinePlayers() { return new ArrayList<>(playerInfoMap.values()); }

    public PlayerInfo getPlayerInfo(UUID id) { return playerInfoMap.get(id); }

    public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo info : playerInfoMap.values()) if (info.getProfile().name().equals(name)) return info;
        return null;
    }

    public ClientSuggestionProvider getSuggestionsProvider() { return suggestionsProvider; }

    public ClientLevel getLevel() { return level; }

    public ServerData getServerData() { return serverData; }

    public RegistryAccess registryAccess() { return RegistryAccess.STANDIN; }
}
