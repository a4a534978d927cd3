// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    /** The last state of each player who left (the game keeps it under world/playerdata); given back when they return. */
    private final Map<UUID, ServerPlayer> left = new HashMap<>();
    /**
     * Fixed here; the game takes the limit from the server's settings.
     */
    private int maxPlayers = 20;

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    /** Connects a freshly created player: gives it a connection, adds it to its level and fires INIT then JOIN. */
    public void placeNewPlayer(ServerPlayer player) {
        ServerPlayer old = left.remove(player.getUUID());
        if (old != null) {
            player.restoreFrom(old, true);
            player.setLevel(old.level());
            player.snapTo(old.getX(), old.getY(), old.getZ(), old.getYRot(), old.getXRot());
            player.checkGroundBelow();
        }
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(server, player);
        player.connection = connection;
        ServerPlayConnectionEvents.INIT.invoker().onPlayInit(connection, server);
        players.add(player);
        synchronized (playersByUUID) { playersByUUID.put(player.getUUID(), player); }
        player.level().addFreshEntity(player);
        // The game broadcasts a translated join message to every player; this stub sends the text
        // only to the server.
        server.sendSystemMessage(Component.literal(player.getName().getString() + " joined the game"));
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, ServerPlayNetworking.getSender(player), server);
    }

    /** Disconnects a player: DISCONNECT fires first, then the player leaves the list and its level. */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) return;
        if (player.connection != null) ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        player.disconnect();
        players.remove(player);
        synchronized (playersByUUID) { playersByUUID.remove(player.getUUID(), player); }
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        left.put(player.getUUID(), player);
        // As with the join, the game tells every player; here only the server gets the message.
        server.sendSystemMessage(Component.literal(player.getName().getString() + " left the game"));
    }

    public void removeAll() {
        for (ServerPlayer p : new ArrayList<>(players)) {
            if (p.connection != null) p.connection.disconnect(Component.literal("Server closed"));
            else remove(p);
        }
    }

    /** Replaces a dead (or dimension-changing) player with a new instance, firing COPY_FROM and AFTER_RESPAWN. */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        players.remove(old);
        old.remove(Entity.RemovalReason.DISCARDED);
        ServerLevel level = old.level();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile(), old.clientInformation());
        fresh.connection = old.connection;
        if (fresh.connection != null) fresh.connection.player = fresh;
        fresh.restoreFrom(old, keepAllPlayerData);
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(old, fresh, keepAllPlayerData);
        // The game places the new player at its respawn point, possibly in another level; this
        // stub keeps the old level and position.
        fresh.setPos(old.position());
        players.add(fresh);
        synchronized (playersByUUID) { playersByUUID.put(fresh.getUUID(), fresh); }
        level.addFreshEntity(fresh);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, fresh, keepAllPlayerData);
        return fresh;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID uuid) {
        synchronized (playersByUUID) { return playersByUUID.get(uuid); }
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getName().getString().equalsIgnoreCase(name)) return p;
        return null;
    }

    public String[] getPlayerNamesArray() {
        return players.stream().map(p -> p.getName().getString()).toArray(String[]::new);
    }

    public int getPlayerCount() { return players.size(); }

    public int getMaxPlayers() { return maxPlayers; }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }

    // operators: level 1-4 per player UUID
    public void op(UUID id, int level) {
        synchronized (ops) { ops.put(id, Math.max(1, Math.min(4, level))); }
        // The game also sends the client its new permission level before the commands; this stub
        // only resends the command tree.
        resendCommands(id);
    }

    public void op(UUID id) { op(id, server.getOperatorUserPermissions().level().id()); }

    public boolean isOp(UUID id) {
        synchronized (ops) { return ops.containsKey(id); }
    }

    public int getOpLevel(UUID id) {
        synchronized (ops) { return ops.getOrDefault(id, 0); }
    }

    private void resendCommands(UUID id) {
        ServerPlayer p = getPlayer(id);
        if (p != null && p.connection != null) server.getCommands().sendCommands(p);
    }
}
