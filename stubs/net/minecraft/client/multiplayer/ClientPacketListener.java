// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ClientboundKeepAlivePacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundDisguisedChatPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Leashable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

/** The client's connection to a server. One JVM, no network: it is joined to the player's connection on a server
 *  running in this process (see ConnectScreen). What the game would send there is run on the server's thread, the
 *  client waiting for it, and recorded in the public lists; what the server sends the player comes back through
 *  {@link #handlePacket} on the client's thread. */
public class ClientPacketListener implements ClientGamePacketListener {
    public final List<String> sentCommands = new CopyOnWriteArrayList<>();
    public final List<String> sentChats = new CopyOnWriteArrayList<>();
    public final List<Packet<?>> sentPackets = new CopyOnWriteArrayList<>();
    public final List<CustomPacketPayload> sentPayloads = new CopyOnWriteArrayList<>();
    public final List<ClickEvent.Custom> sentCustomClickActions = new CopyOnWriteArrayList<>();

    private final Minecraft minecraft;
    private final ServerData serverData;
    private final ServerGamePacketListenerImpl serverConnection;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private final Map<UUID, ClientboundBossEventPacket> bossEvents = new LinkedHashMap<>();
    private final ClientSuggestionProvider suggestionsProvider = new ClientSuggestionProvider(this);
    private final PacketSender packetSender = new PacketSender() {
        @Override public Packet<?> createPacket(CustomPacketPayload payload) {
            // Unlike Fabric's PacketSender, which wraps a payload in a packet, this stub always
            // throws here, so callers must use sendPacket(payload).
            throw new UnsupportedOperationException("The stand-in has no serverbound payload packet; use sendPacket(payload)");
        }

        @Override public void sendPacket(Packet<?> packet) { send(packet); }

        @Override public void sendPacket(CustomPacketPayload payload) { sendPayload(payload); }
    };
    private ClientLevel level;

    public ClientPacketListener(Minecraft minecraft, ServerData serverData, ServerGamePacketListenerImpl serverConnection) {
        this.minecraft = minecraft;
        this.serverData = serverData;
        this.serverConnection = serverConnection;
    }

    /** What a serverbound packet does: the work runs on the player's server connection, on the server thread. */
    public void toServer(Consumer<ServerGamePacketListenerImpl> work) {
        if (serverConnection.isDisconnected() || !serverConnection.server.isRunning()) return;
        // Unlike a real connection, which sends and returns at once, the client thread blocks here
        // until the server thread has run the work or 10 seconds pass; a failure is only printed,
        // and nothing runs once the connection or server has stopped.
        serverConnection.server.submit(() -> work.accept(serverConnection))
                .exceptionally(e -> { e.printStackTrace(); return null; }).completeOnTimeout(null, 10, TimeUnit.SECONDS).join();
    }

    /** A packet the server sent the player, on the client thread; those of a connection already left are dropped. */
    public void handlePacket(Packet<?> packet) {
        if (minecraft.getConnection() != this) return;
        // Only the packet types tested below are handled; any other packet is dropped silently,
        // and a slot update applies only to container 0, the inventory.
        if (packet instanceof ClientboundSystemChatPacket chat) handleSystemChat(chat);
        else if (packet instanceof ClientboundDisguisedChatPacket chat) minecraft.gui.chatListener().handleSystemMessage(chat.chatType().decorate(chat.message()), false);
        else if (packet instanceof ClientboundCustomPayloadPacket custom) handleCustomPayload(custom);
        else if (packet instanceof ClientboundOpenScreenPacket open) MenuScreens.create(minecraft, open.menu(), open.title());
        else if (packet instanceof ClientboundContainerSetSlotPacket slot && slot.getContainerId() == 0) minecraft.player.inventoryMenu.getSlot(slot.getSlot()).set(slot.getItem());
        else if (packet instanceof ClientboundPlayerPositionPacket pos) minecraft.player.absSnapTo(pos.position().x, pos.position().y, pos.position().z, pos.yRot(), pos.xRot());
        else if (packet instanceof ClientboundBlockUpdatePacket block) level.setBlock(block.pos(), block.blockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        else if (packet instanceof ClientboundBlockEntityDataPacket data) {
            BlockEntity blockEntity = level.getBlockEntity(data.pos());
            if (blockEntity != null) blockEntity.loadWithComponents(data.tag(), registryAccess());
        }
        else if (packet instanceof ClientboundAddEntityPacket entity) handleAddEntity(entity);
        else if (packet instanceof ClientboundRemoveEntitiesPacket remove) {
            for (int id : remove.entityIds()) {
                Entity gone = level.getEntity(id);
                if (gone != null && gone != minecraft.player) gone.discard();
            }
        }
        else if (packet instanceof ClientboundSetTimePacket time) level.setDayTime(time.dayTime());
        else if (packet instanceof ClientboundPlayerInfoUpdatePacket info) handlePlayerInfo(info);
        else if (packet instanceof ClientboundBossEventPacket boss) { if (boss.name() == null) bossEvents.remove(boss.id()); else bossEvents.put(boss.id(), boss); }
        else if (packet instanceof ClientboundSetDisplayObjectivePacket sidebar) level.setSidebar(sidebar);
        else if (packet instanceof ClientboundKeepAlivePacket keepAlive) toServer(c -> c.handleKeepAlive(keepAlive.id()));
        else if (packet instanceof ClientboundRespawnPacket respawn) {
            // Unlike the game, which builds a new level only on a change of dimension and a new
            // LocalPlayer on each respawn, this stub always makes a new level and moves the same
            // player into it.
            level = new ClientLevel(this, respawn.dimension());
            level.addFreshEntity(minecraft.player);
            minecraft.level = level;
        }
    }

    /** An entity the server tracks for this player, added or updated from its data; this player keeps its own place, look
     *  and motion (the client's; the server sends a position of its own apart), as the game does. Then its vehicle and leash holder, by id. */
    private void handleAddEntity(ClientboundAddEntityPacket packet) {
        LocalPlayer self = minecraft.player;
        Entity entity = packet.uuid().equals(self.getUUID()) ? self : level.getEntity(packet.id());
        boolean added = entity == null;
        if (added) entity = packet.profile() != null ? new RemotePlayer(level, packet.profile()) : packet.type().create(level, EntitySpawnReason.LOAD);
        if (entity == null) return;
        float yRot = entity.getYRot(), xRot = entity.getXRot();
        Vec3 motion = entity.getDeltaMovement(), pos = entity.position(), old = new Vec3(entity.xo, entity.yo, entity.zo);
        entity.setId(packet.id());
        entity.load(TagValueInput.create(ProblemReporter.DISCARDING, registryAccess(), packet.data()));
        if (entity == self) {
            self.setYRot(yRot);
            self.setXRot(xRot);
            self.setDeltaMovement(motion);
            self.snapTo(old);
            self.setPos(pos);
        }
        if (added) level.addFreshEntity(entity);
        Entity vehicle = level.getEntity(packet.vehicle());
        if (vehicle != entity.getVehicle()) {
            if (vehicle == null) entity.stopRiding(); else entity.startRiding(vehicle, true, false);
        }
        if (entity instanceof Leashable leashable) leashable.setLeashedTo(level.getEntity(packet.leashHolder()), false);
    }

    /** The player list: each online player's entry (kept when known) with its latency; the others leave it. */
    private void handlePlayerInfo(ClientboundPlayerInfoUpdatePacket packet) {
        // Unlike the game, where entries are added, updated and removed by separate actions and
        // packets, each packet here rebuilds the whole list, so a player missing from it leaves
        // the list.
        Map<UUID, PlayerInfo> now = new LinkedHashMap<>();
        for (ClientboundPlayerInfoUpdatePacket.Entry entry : packet.entries()) {
            PlayerInfo info = playerInfoMap.getOrDefault(entry.profile().id(), new PlayerInfo(entry.profile()));
            info.setLatency(entry.latency());
            now.put(entry.profile().id(), info);
        }
        playerInfoMap.clear();
        playerInfoMap.putAll(now);
    }

    /** Leaving: the player's server connection is closed (the server logs it out). */
    public void close() { toServer(c -> c.disconnect(Component.literal("Disconnected"))); }

    /** The login: creates the world and the local player, then fires Fabric's JOIN. */
    public void handleLogin(ResourceKey<Level> dimension) {
        level = new ClientLevel(this, dimension);
        LocalPlayer player = new LocalPlayer(minecraft, level, this);
        player.setId(serverConnection.player.getId());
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

    public void sendCommand(String command) {
        sentCommands.add(command);
        toServer(c -> c.handleChatCommand(command));
    }

    public void sendChat(String message) {
        sentChats.add(message);
        toServer(c -> c.handleChat(message));
    }

    /**
     * Unlike the game, the packet is only recorded in sentPackets and never reaches the server.
     */
    public void send(Packet<?> packet) { sentPackets.add(packet); }

    public void sendPayload(CustomPacketPayload payload) {
        sentPayloads.add(payload);
        toServer(c -> ServerPlayNetworking.receive(c.player, payload));
    }

    /**
     * The action is only recorded; the server never receives it.
     */
    public void sendCustomClickAction(ClickEvent.Custom action) { sentCustomClickActions.add(action); }

    public PacketSender packetSender() { return packetSender; }

    public Collection<PlayerInfo> getOnlinePlayers() { return new ArrayList<>(playerInfoMap.values()); }

    public PlayerInfo getPlayerInfo(UUID id) { return playerInfoMap.get(id); }

    /** The server's boss bars this player is shown. */
    public Collection<ClientboundBossEventPacket> bossEvents() { return bossEvents.values(); }

    public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo info : playerInfoMap.values()) if (info.getProfile().name().equals(name)) return info;
        return null;
    }

    public ClientSuggestionProvider getSuggestionsProvider() { return suggestionsProvider; }

    public ClientLevel getLevel() { return level; }

    public ServerData getServerData() { return serverData; }

    /**
     * Every call returns the same fixed RegistryAccess.STANDIN, not registries sent by the server.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.STANDIN; }
}
