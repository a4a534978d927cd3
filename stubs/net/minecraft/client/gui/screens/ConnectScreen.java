// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui.screens;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** No network: a connection attempt is recorded. An address listed in ServerStatusPinger.SERVERS (a server running in
 *  this process) logs the user in there, as its operator, and joins the two sides; any other stays on "Connecting…". */
public class ConnectScreen extends Screen {
    public record Attempt(ServerAddress address, ServerData data, boolean quickPlay) {}

    public static final List<Attempt> ATTEMPTS = new CopyOnWriteArrayList<>();
    private final Screen parent;

    private ConnectScreen(Screen parent) {
        super(Component.translatable("connect.connecting"));
        this.parent = parent;
    }

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
                                       boolean quickPlay, TransferState transferState) {
        ATTEMPTS.add(new Attempt(address, data, quickPlay));
        minecraft.gui.setScreen(new ConnectScreen(parent));
        MinecraftServer server = ServerStatusPinger.SERVERS.get(address.toString());
        if (server == null) return;
        // Unlike Minecraft, which connects on a thread of its own and returns at once, this blocks
        // the caller at each join() until the server has run the submitted task.
        ServerPlayer player = server.submit(() -> {
            server.getPlayerList().op(minecraft.getUser().getProfileId());
            return Main.join(server, minecraft.getUser().getName()); // the client announces its version itself, on JOIN
        }).join();
        ClientPacketListener connection = new ClientPacketListener(minecraft, data, player.connection);
        server.submit(() -> {
            player.connection.forwardTo(packet -> minecraft.execute(() -> connection.handlePacket(packet)));
            player.connection.teleport(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        }).join();
        connection.handleLogin(Level.OVERWORLD);
    }

    @Override
    protected void init() {
        // Cancel here only goes back to the parent screen, because nothing is in progress to
        // abort, whereas Minecraft's button also stops the connection attempt.
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(width / 2 - 100, height / 4 + 120 + 12, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, height / 2 - 50, 0xFFFFFFFF);
    }

    @Override
    public void onClose() { minecraft.gui.setScreen(parent); }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
