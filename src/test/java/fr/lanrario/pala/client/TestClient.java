package fr.lanrario.pala.client;

import fr.lanrario.pala.client.sp.LanraRioClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The client started by the game's client start (with the server it runs), in game through the title screen's
 *  "Rejoindre LanraRio"; and what a window gives it: keys, clicks, typing. */
final class TestClient {
    private TestClient() {}

    static Minecraft join(String name) throws IOException {
        return join(Files.createTempDirectory("pala-client"), name);
    }

    static Minecraft join(Path dir, String name) {
        Minecraft mc = Main.startClient(dir, name);
        click(mc, "Rejoindre LanraRio");
        mc.mouseHandler.onMove(0, 0);
        mc.tick(); // ce que le serveur envoie à l'arrivée : sa position et son regard d'abord
        return mc;
    }

    /** The server the client joined sends the player a payload, as its code does where that needs other players there. */
    static void fromServer(Minecraft mc, CustomPacketPayload payload) {
        fromServer(mc, p -> ServerPlayNetworking.send(p, payload));
    }

    /** The same for any packet: done to the player on the server, handled by the client, with what the server's tick
     *  then sends of the world. */
    static void fromServer(Minecraft mc, Consumer<ServerPlayer> send) {
        MinecraftServer server = ServerStatusPinger.SERVERS.get(LanraRioClient.SERVER_HOST);
        server.submit(() -> send.accept(server.getPlayerList().getPlayer(mc.player.getUUID()))).join();
        server.submit(() -> {}).join(); // the next tick: the one of the work above has sent its changes
        mc.runAllTasks();
    }

    /** Another player joins that server (as its console's login), standing there: the player the client then sees. */
    static RemotePlayer other(Minecraft mc, String name, double x, double y, double z) {
        fromServer(mc, p -> net.minecraft.server.Main.login(p.getServer(), name).teleportTo(x, y, z));
        return (RemotePlayer) mc.level.getPlayerByUUID(net.minecraft.server.Main.offlineId(name));
    }

    /** That player leaves the server. */
    static void leave(Minecraft mc, String name) {
        fromServer(mc, p -> p.getServer().getPlayerList().remove(p.getServer().getPlayerList().getPlayerByName(name)));
    }

    /** An SDL key pressed (down) or released, as from the window. */
    static void key(Minecraft mc, int key, boolean down) {
        mc.keyboardHandler.keyPress(down ? KeyboardHandler.PRESS : KeyboardHandler.RELEASE, new KeyEvent(key, 0, 0));
    }

    /** A key pressed for one tick. */
    static void press(Minecraft mc, int key) {
        key(mc, key, true);
        mc.tick();
        key(mc, key, false);
    }

    static void type(Minecraft mc, String text) {
        text.chars().forEach(c -> mc.keyboardHandler.charTyped(new CharacterEvent(c, 0)));
    }

    /** A chat line or a /command, typed in the chat box; the server's answer is shown after the tick that follows. */
    static void say(Minecraft mc, String text) {
        press(mc, 23); // T
        type(mc, text);
        press(mc, 40); // Entrée
    }

    /** The first line drawn with this text. */
    static DrawnText drawn(Minecraft mc, String text) {
        return mc.extractFrame(0, 0).drawnText().stream().filter(t -> t.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError(text + " absent de\n" + Main.frameText(mc)));
    }

    /** A left click on that line. */
    static void click(Minecraft mc, String text) {
        DrawnText at = drawn(mc, text);
        mc.mouseHandler.onMove(at.x() + 2, at.y() + 2);
        mc.mouseHandler.onButton(new MouseButtonInfo(1, 0), 1);
        mc.mouseHandler.onButton(new MouseButtonInfo(1, 0), 0);
    }
}
