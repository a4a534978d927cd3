// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Supplier;
import net.fabricmc.fabric.api.permission.v1.PermissionContextOwner;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider, PermissionContextOwner {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(Component.literal("A player is required to run this command here"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY = new SimpleCommandExceptionType(Component.literal("An entity is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final PermissionSet permissions;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, PermissionSet permissions, String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, rotation, level, permissions, textName, displayName, server, entity, false);
    }

    protected CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, PermissionSet permissions, String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissions = permissions;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack withSource(CommandSource source) { return new CommandSourceStack(source, worldPosition, rotation, level, permissions, textName, displayName, server, entity, silent); }

    public CommandSourceStack withPosition(Vec3 pos) { return new CommandSourceStack(source, pos, rotation, level, permissions, textName, displayName, server, entity, silent); }

    public CommandSourceStack withPermission(PermissionSet permissions) { return new CommandSourceStack(source, worldPosition, rotation, level, permissions, textName, displayName, server, entity, silent); }

    /**
     * The game keeps output on for a source that always accepts; this stub silences every source.
     */
    public CommandSourceStack withSuppressedOutput() { return silent ? this : new CommandSourceStack(source, worldPosition, rotation, level, permissions, textName, displayName, server, entity, true); }

    public PermissionSet permissions() { return permissions; }

    public String getTextName() { return textName; }

    public Component getDisplayName() { return displayName; }

    public MinecraftServer getServer() { return server; }

    public ServerLevel getLevel() { return level; }

    public Vec3 getPosition() { return worldPosition; }

    public Vec2 getRotation() { return rotation; }

    public Entity getEntity() { return entity; }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    public boolean isPlayer() { return entity instanceof ServerPlayer; }

    public boolean isSilent() { return silent; }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        boolean toSource = source.acceptsSuccess() && !silent;
        boolean toAdmins = broadcastToAdmins && source.shouldInformAdmins() && !silent;
        if (!toSource && !toAdmins) return;
        Component c = message.get();
        if (toSource) deliver(c);
        if (toAdmins) broadcastToAdmins(c);
    }

    /**
     * Unlike the game, this ignores the sendCommandFeedback and logAdminCommands game rules, and
     * it skips the executing player by entity rather than by command source.
     */
    private void broadcastToAdmins(Component message) {
        if (server == null) return;
        Component line = Component.translatableWithFallback("chat.type.admin", "[%s: %s]", getDisplayName(), message).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p != entity && server.getPlayerList().isOp(p.getUUID())) p.sendSystemMessage(line);
        }
        if (source != server) server.sendSystemMessage(line);
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure() && !silent) deliver(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    public void sendSystemMessage(Component message) {
        if (!silent) deliver(message);
    }

    /** Feedback reaches the executing player when there is one, otherwise the command source (console). */
    private void deliver(Component message) {
        if (source == CommandSource.NULL) return;
        // The game sends success and failure feedback to the command source itself; here a player
        // entity receives it even after withSource has swapped in another source.
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(message);
        else source.sendSystemMessage(message);
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        return server == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(server.getPlayerNames()));
    }

}
