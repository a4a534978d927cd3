/*
 * Starts a client in a fresh temp directory and checks that its first screen is SpTitleScreen,
 * with the join button and the player's name drawn.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import fr.lanrario.pala.client.sp.gui.SpTitleScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** The client start opens the LanraRio title screen in place of the vanilla one. */
class TitleScreenTest {
    @Test
    void clientStartShowsTheLanraRioTitleScreen() throws Exception {
        Minecraft minecraft = Main.startClient(Files.createTempDirectory("pala-client"), "Alice");
        assertEquals(SpTitleScreen.class, minecraft.gui.screen().getClass());
        String text = Main.frameText(minecraft);
        assertTrue(text.contains("Rejoindre LanraRio"), text);
        // The name is drawn followed by " |", so the check looks for that text rather than the
        // bare name.
        assertTrue(text.contains("Alice |"), text);
    }
}
