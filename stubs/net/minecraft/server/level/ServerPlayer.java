// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.OutgoingChatMessage;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundDisguisedChatPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    /** Chunks this far from the player's (in x and z) are sent to its client. */
    private static final int VIEW_DISTANCE = 10;
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private ClientInformation clientInformation;
    private Entity camera;
    private RespawnConfig respawnConfig;
    private boolean disconnected;
    private int containerCounter;
    /** What this player's client was last sent, by key: a block (its packed position), a block entity (its position),
     *  an entity (its id) or a value of the player's own (its name). Kept through a respawn. */
    private Map<Object, Packet<?>> sent = new HashMap<>();
    private ResourceKey<Level> sentDimension;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation info) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.clientInformation = info;
        this.camera = this;
        // the player's own inventory, as its client sees it: each changed slot is sent (container 0)
        inventoryMenu.setSynchronizer(new ContainerSynchronizer() {
            // Initial contents, the carried stack and data values are never sent to the client
            // here, whereas the game sends each of them.
            @Override public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] data) {}
            @Override public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
                if (connection != null) connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, menu.incrementStateId(), slot, stack));
            }
            @Override public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {}
            @Override public void sendDataChange(AbstractContainerMenu menu, int index, int value) {}
        });
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    @Override public MinecraftServer getServer() { return server; }
    public ClientInformation clientInformation() { return clientInformation; }

    @Override
    public void tick() {
        // A spectator camera follows its target; sneaking or a dead target gives the view back.
        Entity cam = getCamera();
        if (cam != this) {
            if (cam.isAlive() && !cam.isRemoved()) {
                absSnapTo(cam.getX(), cam.getY(), cam.getZ(), cam.getYRot(), cam.getXRot());
                if (wantsToStopRiding()) setCamera(this);
            } else {
                setCamera(this);
            }
        }
        super.tick();
        inventoryMenu.broadcastChanges();
    }

    /** The host's trackers in one place, run after each server tick for a player whose client is joined: what changed
     *  since the last tick is sent. The blocks and block entities of the chunks within view distance, the entities within
     *  tracking range (this player too, vehicles before their riders; its position first, when the server moved it), the day time, the player list with latencies and
     *  the sidebar; a keep-alive every 15 s; a new level on the client when the player changed dimension. */
    public void sendChanges() {
        if (connection == null || !connection.hasClient()) return;
        ServerLevel level = level();
        if (sentDimension != null && !sentDimension.equals(level.dimension())) {
            connection.send(new ClientboundRespawnPacket(level.dimension()));
            sent.clear();
        }
        sentDimension = level.dimension();
        connection.keepAlive();
        Map<Object, Packet<?>> now = new LinkedHashMap<>();
        now.put("position", positionPacket());
        for (BlockPos pos : level.storedBlocks(null)) if (inView(pos)) now.put(pos.asLong(), new ClientboundBlockUpdatePacket(pos, level.getBlockState(pos)));
        level.blockEntitiesIn(null).forEach((pos, be) -> { if (inView(pos)) now.put(pos, ClientboundBlockEntityDataPacket.create(be)); });
        for (Entity root : level.getEntities((Entity) null, getBoundingBox().inflate(ServerChunkCache.TRACKING_RANGE), e -> !e.isPassenger())) {
            root.getSelfAndPassengers().forEach(e -> now.put(e.getId(), ClientboundAddEntityPacket.of(e)));
        }
        now.put("time", new ClientboundSetTimePacket(level.getGameTime(), level.getDayTime()));
        now.put("players", new ClientboundPlayerInfoUpdatePacket(server.getPlayerList().getPlayers().stream()
                .map(p -> new ClientboundPlayerInfoUpdatePacket.Entry(p.getGameProfile(), p.connection.latency())).toList()));
        Objective sidebar = server.getScoreboard().getDisplayObjective(DisplaySlot.SIDEBAR);
        if (sidebar != null) {
            Map<String, Integer> scores = new HashMap<>();
            for (PlayerScoreEntry e : server.getScoreboard().listPlayerScores(sidebar)) scores.put(e.owner(), e.value());
            now.put("sidebar", new ClientboundSetDisplayObjectivePacket(sidebar.getName(), sidebar.getDisplayName(), scores));
        }
        for (Object key : List.copyOf(sent.keySet())) {
            if (now.containsKey(key)) continue;
            Packet<?> gone = sent.remove(key);
            connection.send(gone instanceof ClientboundAddEntityPacket e ? new ClientboundRemoveEntitiesPacket(e.id())
                    : gone instanceof ClientboundBlockUpdatePacket b ? new ClientboundBlockUpdatePacket(b.pos(), Blocks.AIR.defaultBlockState())
                    : gone instanceof ClientboundSetDisplayObjectivePacket ? new ClientboundSetDisplayObjectivePacket(null, null, Map.of()) : null);
        }
        now.forEach((key, packet) -> { if (!packet.equals(sent.put(key, packet))) connection.send(packet); });
    }

    private ClientboundPlayerPositionPacket positionPacket() { return new ClientboundPlayerPositionPacket(getId(), position(), getYRot(), getXRot()); }

    /** Its client moved it from one place to another and looks this way: the player follows, unless the server moved it
     *  since (its client is then sent where it is). */
    public void moveFromClient(Vec3 from, Vec3 to, float yRot, float xRot) {
        if (!position().equals(from) || isPassenger()) return;
        setPos(to);
        setYRot(yRot);
        setXRot(xRot);
        sent.put("position", positionPacket());
    }

    private boolean inView(BlockPos pos) {
        // A square of chunks of fixed size; the viewDistance in clientInformation is ignored,
        // whereas the game bounds view distance by the server setting and the client's request.
        return Math.abs((pos.getX() >> 4) - (getBlockX() >> 4)) <= VIEW_DISTANCE && Math.abs((pos.getZ() >> 4) - (getBlockZ() >> 4)) <= VIEW_DISTANCE;
    }

    // game mode
    @Override public GameType gameMode() { return gameMode.getGameModeForPlayer(); }

    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) return false;
        if (type == GameType.SPECTATOR) stopRiding(); else setCamera(this);
        onUpdateAbilities();
        return true;
    }

    // messages
    @Override public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    @Override public void displayClientMessage(Component message, boolean overlay) { sendSystemMessage(message, overlay); }

    /**
     * filtered is ignored and every message goes out as disguised chat, whereas the game sends
     * messages from players as player chat packets.
     */
    public void sendChatMessage(OutgoingChatMessage message, boolean filtered, ChatType.Bound bound) {
        if (connection != null) connection.send(new ClientboundDisguisedChatPacket(message.content(), bound));
    }

    // connection state
    public boolean hasDisconnected() { return disconnected; }
    public void disconnect() { disconnected = true; ejectPassengers(); if (isPassenger()) stopRiding(); }

    public PermissionSet permissions() { return server.getProfilePermissions(getGameProfile()); }

    /** Command feedback goes to this player's chat. */
    public CommandSource commandSource() {
        return message -> sendSystemMessage(message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(commandSource(), position(), new Vec2(getXRot(), getYRot()), level(), permissions(),
                getScoreboardName(), getDisplayName(), server, this);
    }

    // movement
    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean resetCamera) {
        if (resetCamera) setCamera(this);
        return super.teleportTo(level, x, y, z, relatives, yRot, xRot, resetCamera);
    }

    public Entity getCamera() { return camera == null ? this : camera; }

    public void setCamera(Entity entity) {
        Entity previous = getCamera();
        camera = entity == null ? this : entity;
        if (previous != camera && camera != this && camera.level() instanceof ServerLevel target) {
            teleportTo(target, camera.getX(), camera.getY(), camera.getZ(), Set.of(), getYRot(), getXRot(), false);
        }
    }

    public RespawnConfig getRespawnConfig() { return respawnConfig; }
    /**
     * sendMessage is ignored, whereas the game tells the player that the respawn point was set
     * when asked to and the point changed.
     */
    public void setRespawnPosition(RespawnConfig config, boolean sendMessage) { this.respawnConfig = config; }

    // menus
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        // Only the open-screen packet is sent; the game also sends the new menu's contents and
        // attaches a synchronizer so later slot changes reach the client.
        if (connection != null) connection.send(new net.minecraft.network.protocol.game.ClientboundOpenScreenPacket(containerCounter, provider.getDisplayName(), menu));
        return OptionalInt.of(containerCounter);
    }

    /**
     * No close packet is sent to the client, whereas the game sends one before closing the menu.
     */
    @Override public void closeContainer() { doCloseContainer(); }

    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public boolean drop(boolean all) {
        ItemStack stack = getInventory().removeFromSelected(all);
        return drop(stack, false, true) != null;
    }

    /** Respawn copy: everything when {@code keepEverything}, else what the keepInventory rule keeps. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        gameMode.changeGameModeForPlayer(old.gameMode());
        getAbilities().flying = old.getAbilities().flying;
        getAbilities().setFlyingSpeed(old.getAbilities().getFlyingSpeed());
        getAbilities().setWalkingSpeed(old.getAbilities().getWalkingSpeed());
        if (keepEverything || level().getGameRules().get(net.minecraft.world.level.gamerules.GameRules.KEEP_INVENTORY)) {
            getInventory().replaceWith(old.getInventory());
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
        }
        for (int i = 0; i < old.getEnderChestInventory().getContainerSize(); i++) {
            getEnderChestInventory().setItem(i, old.getEnderChestInventory().getItem(i));
        }
        respawnConfig = old.respawnConfig;
        sent = old.sent;
        sentDimension = old.sentDimension;
        for (String tag : old.entityTags()) addTag(tag);
    }

    public record RespawnConfig(net.minecraft.world.level.storage.LevelData.RespawnData respawnData, boolean forced) {
    }
}
