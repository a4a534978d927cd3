// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.message.v1.ServerMessageDecoratorEvent;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.OutgoingChatMessage;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in connection: records what is sent to the player instead of writing to a socket, until a client takes it. */
public class ServerGamePacketListenerImpl {
    /** Host hook: sees every packet sent to any player. */
    public static volatile BiConsumer<ServerPlayer, Packet<?>> PACKET_LISTENER;

    public ServerPlayer player;
    public final MinecraftServer server;
    public final List<Packet<?>> sentPackets = new ArrayList<>();
    public Component disconnectReason;
    private Consumer<Packet<?>> client;
    private long keepAliveId;
    private int latency;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() { return player; }

    public void send(Packet<?> packet) {
        if (packet == null) return;
        synchronized (sentPackets) {
            if (client != null) client.accept(packet); else sentPackets.add(packet);
        }
        BiConsumer<ServerPlayer, Packet<?>> hook = PACKET_LISTENER;
        if (hook != null) hook.accept(player, packet);
    }

    /** Host hook, one JVM: a client takes this player's packets, the ones recorded so far first, then each as it is sent. */
    public void forwardTo(Consumer<Packet<?>> client) {
        synchronized (sentPackets) {
            sentPackets.forEach(client);
            this.client = client;
        }
    }

    /** One JVM: whether a client takes this player's packets. */
    public boolean hasClient() { return client != null; }

    /** Every 15 s a keep-alive to the client; its answer (handleKeepAlive) gives the latency, averaged as the game does. */
    public void keepAlive() {
        long now = System.currentTimeMillis();
        if (now - keepAliveId >= 15000L) send(new net.minecraft.network.protocol.common.ClientboundKeepAlivePacket(keepAliveId = now));
    }

    public void handleKeepAlive(long id) {
        if (id == keepAliveId) latency = (latency * 3 + (int) (System.currentTimeMillis() - id)) / 4;
    }

    /** The latency in milliseconds (0 until a client answers). */
    public int latency() { return latency; }

    /** Moves the player and tells its client. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.absSnapTo(x, y, z, yRot, xRot);
        player.checkGroundBelow();
        send(new ClientboundPlayerPositionPacket(player.getId(), player.position(), yRot, xRot));
    }

    /** The player attacks an entity: Fabric's AttackEntityCallback, then Player.attack. */
    public void handleAttack(net.minecraft.world.entity.Entity target) {
        var r = net.fabricmc.fabric.api.event.player.AttackEntityCallback.EVENT.invoker().interact(player, player.level(), net.minecraft.world.InteractionHand.MAIN_HAND, target, null);
        if (r == net.minecraft.world.InteractionResult.PASS) player.attack(target);
    }

    /** The player uses a hand on an entity: Fabric's UseEntityCallback, then the entity, then the held item. */
    public net.minecraft.world.InteractionResult handleUseEntity(net.minecraft.world.entity.Entity target, net.minecraft.world.InteractionHand hand) {
        var hit = new net.minecraft.world.phys.EntityHitResult(target);
        var r = net.fabricmc.fabric.api.event.player.UseEntityCallback.EVENT.invoker().interact(player, player.level(), hand, target, hit);
        if (r != net.minecraft.world.InteractionResult.PASS) return r;
        r = target.interact(player, hand, target.position());
        if (r.consumesAction()) return r;
        net.minecraft.world.item.ItemStack stack = player.getItemInHand(hand);
        if (!stack.isEmpty() && target instanceof net.minecraft.world.entity.LivingEntity living) {
            r = stack.getItem().interactLivingEntity(stack, player, living, hand);
        }
        return r;
    }

    /** A click in the open menu, as the client sends it. */
    public void handleContainerClick(int slotId, int button, net.minecraft.world.inventory.ContainerInput input) {
        player.containerMenu.clicked(slotId, button, input, player);
        player.containerMenu.broadcastChanges();
    }

    /** A button of the open menu pressed, as the client sends it. */
    public void handleContainerButtonClick(int buttonId) {
        if (!player.isSpectator() && player.containerMenu.stillValid(player) && player.containerMenu.clickMenuButton(player, buttonId)) player.containerMenu.broadcastChanges();
    }

    /** The player closes the open menu. */
    public void handleContainerClose() { player.doCloseContainer(); }

    /** A command typed by the player (without the leading '/'). */
    public void handleChatCommand(String command) {
        var commands = server.getCommands();
        commands.performCommand(commands.getDispatcher().parse(command, player.createCommandSourceStack()), command);
    }

    /** The suggestions for a command being typed (without its '/'), as the client asks: from the command tree, with the player as the source. */
    public com.mojang.brigadier.suggestion.Suggestions handleCustomCommandSuggestions(String command) {
        var dispatcher = server.getCommands().getDispatcher();
        return dispatcher.getCompletionSuggestions(dispatcher.parse(command, player.createCommandSourceStack())).join();
    }

    public boolean isDisconnected() { return disconnectReason != null; }

    public void disconnect(Component reason) {
        if (disconnectReason != null) return;
        disconnectReason = reason;
        if (server != null) server.getPlayerList().remove(player);
    }

    /** A chat line typed by the player: decorated, offered to ALLOW_CHAT_MESSAGE, broadcast, then reported to CHAT_MESSAGE. */
    public void handleChat(String message) {
        Component decorated = ServerMessageDecoratorEvent.EVENT.invoker().decorate(player, Component.literal(message));
        PlayerChatMessage chat = PlayerChatMessage.unsigned(player.getUUID(), message).withUnsignedContent(decorated);
        ChatType.Bound bound = ChatType.bind(ChatType.CHAT, player.getDisplayName());
        if (!ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(chat, player, bound)) return;
        OutgoingChatMessage out = OutgoingChatMessage.create(chat);
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) p.sendChatMessage(out, false, bound);
        server.sendSystemMessage(bound.decorate(chat.decoratedContent()));
        ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(chat, player, bound);
    }
}
