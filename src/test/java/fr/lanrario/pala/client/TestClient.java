package fr.lanrario.pala.client;

import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.world.level.Level;

/** The client started by the game's client start, then logged into a world. */
final class TestClient {
    private TestClient() {}

    static Minecraft join(String name) throws IOException {
        Minecraft mc = Main.startClient(Files.createTempDirectory("pala-client"), name);
        new ClientPacketListener(mc, new ServerData("LanraRio", "localhost", ServerData.Type.OTHER)).handleLogin(Level.OVERWORLD);
        return mc;
    }

    /** An SDL key pressed (down) or released, as from the window. */
    static void key(Minecraft mc, int key, boolean down) {
        mc.keyboardHandler.keyPress(down ? KeyboardHandler.PRESS : KeyboardHandler.RELEASE, new KeyEvent(key, 0, 0));
    }
}
