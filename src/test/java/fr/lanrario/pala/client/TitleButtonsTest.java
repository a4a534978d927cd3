/*
 * Starts one client at the title screen, whose start also runs the LanraRio server, and clicks
 * title buttons by their drawn text or position. joinedThenLeft checks a join against the server's
 * player and op lists, then leaves through the pause menu so the title screen comes back. The
 * title style is chosen by two system properties, cleared after each test along with the screen.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.Blaze3D;

import fr.lanrario.pala.client.sp.LanraRioClient;
import fr.lanrario.pala.client.spc.gui.modmenu.ModMenuScreen;

import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les boutons de l'écran titre LanraRio, son statut du serveur, et l'écran vanilla retouché. */
class TitleButtonsTest {
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        // le démarrage du client lance aussi le serveur LanraRio, à l'adresse que le client rejoint
        mc = Main.startClient(Files.createTempDirectory("pala-client"), "Alice");
    }

    @AfterEach
    void backToTitle() {
        System.clearProperty(LanraRioClient.CUSTOM_TITLE_PROPERTY);
        System.clearProperty(LanraRioClient.VANILLA_TITLE_PROPERTY);
        // With no world loaded, setting no screen shows a title screen again; the last test relies
        // on this.
        mc.gui.setScreen(null);
    }

    private static void click(String text) {
        TestClient.click(mc, text);
    }

    /** En jeu sur le serveur lancé par le client, puis de retour à l'écran titre par le menu pause. */
    private static void joinedThenLeft() {
        // The last entry of ConnectScreen.ATTEMPTS is the connection the click just made, so this
        // checks that it went to the LanraRio host.
        assertEquals(LanraRioClient.SERVER_HOST, ConnectScreen.ATTEMPTS.get(ConnectScreen.ATTEMPTS.size() - 1).data().ip);
        MinecraftServer server = ServerStatusPinger.SERVERS.get(LanraRioClient.SERVER_HOST);
        assertEquals(List.of("Alice"), List.of(server.getPlayerNames()));
        assertTrue(server.getPlayerList().isOp(mc.player.getUUID()));
        assertNull(mc.gui.screen());
        TestClient.press(mc, 41); // Échap
        // The disconnect button is found by its untranslated key, as frames show keys for vanilla
        // text.
        click("menu.disconnect");
        assertNull(mc.player);
        assertEquals(0, server.getPlayerCount());
    }

    private static void click(int x, int y) {
        mc.mouseHandler.onMove(x, y);
        mc.mouseHandler.onButton(new MouseButtonInfo(1, 0), 1);
        mc.mouseHandler.onButton(new MouseButtonInfo(1, 0), 0);
    }

    @Test
    void joinDiscordAndModsButtons() {
        click("Rejoindre LanraRio");
        joinedThenLeft();
        click("Discord");
        assertTrue(Blaze3D.OPENED_URIS.contains(URI.create(LanraRioClient.DISCORD_URL)));
        // This gives x 815, y 15 on the 854-wide screen.
        click(854 - 25 - 24 + 10, 15); // icône Mods, à gauche de Quitter
        assertInstanceOf(ModMenuScreen.class, mc.gui.screen());
    }

    @Test
    void statusWidgetShowsTheServerOnlineAndItsProtocolCountsAsCompatible() throws Exception {
        String frame = "";
        // Polls a frame up to 50 times, 20 ms apart (about one second), until the status widget
        // shows En ligne.
        for (int i = 0; i < 50 && !frame.contains("En ligne"); i++) {
            Thread.sleep(20);
            frame = Main.frameText(mc);
        }
        assertTrue(frame.contains("En ligne\n0/20 joueurs\n"), frame);
        ServerData data = new ServerData(LanraRioClient.SERVER_NAME, LanraRioClient.SERVER_HOST, ServerData.Type.OTHER);
        // A fresh ping of the same host must come back SUCCESSFUL, which means the server's
        // protocol counts as compatible.
        new ServerStatusPinger().pingServer(data, () -> {}, () -> {}, null);
        assertEquals(ServerData.State.SUCCESSFUL, data.state());
    }

    @Test
    void vanillaTitleIsRetouchedInPlaceUnlessAskedPlain() {
        System.setProperty(LanraRioClient.CUSTOM_TITLE_PROPERTY, "false");
        mc.gui.setScreen(null);
        assertEquals(TitleScreen.class, mc.gui.screen().getClass());
        String frame = Main.frameText(mc);
        // With the custom screen off, the vanilla TitleScreen is shown, but Rejoindre LanraRio
        // takes the place of its singleplayer button.
        assertTrue(frame.contains("Rejoindre LanraRio") && !frame.contains("menu.singleplayer"), frame);
        click("Rejoindre LanraRio");
        joinedThenLeft();
        // The custom property is still false here; with the vanilla property also set, the menu is
        // left untouched.
        System.setProperty(LanraRioClient.VANILLA_TITLE_PROPERTY, "true");
        mc.gui.setScreen(null);
        frame = Main.frameText(mc);
        assertTrue(frame.contains("menu.singleplayer") && !frame.contains("Rejoindre LanraRio"), frame);
    }
}
