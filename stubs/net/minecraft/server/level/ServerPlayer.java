// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.OutgoingChatMessage;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundDisguisedChatPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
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
import net.minecraft.world.phys.Vec2;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private ClientInformation clientInformation;
    private Entity camera;
    private RespawnConfig respawnConfig;
    private boolean disconnected;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation info) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.clientInformation = info;
        this.camera = this;
        // the player's own inventory, as its client sees it: each changed slot is sent (container 0)
        inventoryMenu.setSynchronizer(new ContainerSynchronizer() {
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
        if (connection != null) connection.send(new net.minecraft.network.protocol.game.ClientboundOpenScreenPacket(containerCounter, provider.getDisplayName(), menu));
        return OptionalInt.of(containerCounter);
    }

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
        for (String tag : old.entityTags()) addTag(tag);
    }

    public record RespawnConfig(net.minecraft.world.level.storage.LevelData.RespawnData respawnData, boolean forced) {
    }
}
