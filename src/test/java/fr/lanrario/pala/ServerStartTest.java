package fr.lanrario.pala;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;

/** The server start: the mod loaded from fabric.mod.json, a player and the console typed on standard input; /spawn lands on the spawn. */
class ServerStartTest {
    @Test
    void consoleLinesReachTheModsCommands() throws Exception {
        System.setProperty("pala.gameDir", Files.createTempDirectory("pala-start").toString());
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream("login Bob\nBob: /money\ntp Bob 30 70 30\nBob: /spawn\ntick sprint 70\nBob !info\nstop\n".getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            Main.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("[console] Bob joined the game"), text);
        assertTrue(text.contains("[Bob] [Pala] Solde : 0.00"), text);
        // /spawn stands the feet on the spawn's Y (64), not one block above.
        assertTrue(text.contains("[Bob info] minecraft:overworld 0 64 0,"), text);
        assertTrue(text.contains("[Bob disconnect] Server closed"), text);
    }
}
