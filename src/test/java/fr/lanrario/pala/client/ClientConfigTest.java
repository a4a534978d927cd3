/*
 * Writes an old config file into a fresh temporary game directory, joins as Alice from it, and
 * checks that the saved values reach the HUD, the mods, the options and the snapping style. It
 * then checks that stopping the client writes a file that ClientConfig.load reads back unchanged.
 * Both tests share the one client and the one file, so a value set in one test stays visible to
 * the other.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.config.ClientConfig;
import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.OptionManager;
import fr.lanrario.pala.client.spc.feature.impl.NameTagMod;
import fr.lanrario.pala.client.spc.feature.impl.NickHiderMod;
import fr.lanrario.pala.client.spc.feature.impl.ZoomMod;
import fr.lanrario.pala.client.spc.gui.Style;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** config/lanrario-client.json : lue au démarrage (touches GLFW migrées), écrite à l'arrêt, relue à l'identique. */
class ClientConfigTest {
    static Minecraft mc;
    static Path file;

    @BeforeAll
    static void start() throws Exception {
        // A temporary directory keeps the written config out of any real game directory; it is
        // handed to TestClient.join as the client's directory.
        Path dir = Files.createTempDirectory("pala-client");
        file = dir.resolve("config/lanrario-client.json");
        Files.createDirectories(file.getParent());
        // fichier d'avant SDL : pas de "keyCodes", touche F8 en code GLFW (297)
        Files.writeString(file, """
                {"snapping": false,
                 "mods": {"fps": {"enabled": true, "x": 100, "y": 50, "size": 1.5},
                          "zoom": {"settings": {"Touche": 297, "Champ de vision du zoom": 20}},
                          "nickhider": {"settings": {"Pseudo affiché": "Anonyme"}},
                          "nametag": {"settings": {"Taille": "pas un nombre"}}}}
                """);
        mc = TestClient.join(dir, "Alice");
    }

    private static Mod mod(String id) {
        return LanraRioClient.mods().getMod(id);
    }

    @Test
    void savedFileIsAppliedAtStart() {
        // Extracts a frame and keeps the first text starting with "FPS: "; orElseThrow fails the
        // test if nothing was drawn, which means the saved enabled flag was not applied.
        DrawnText fps = mc.extractFrame(0, 0).drawnText().stream().filter(t -> t.text().startsWith("FPS: ")).findFirst().orElseThrow();
        assertEquals(50 + 9, fps.y()); // ligne à 6 px du haut, taille 1,5
        assertTrue(fps.x() > 100);
        // The saved 297 has no "keyCodes" marker beside it, so it is read as a GLFW code and comes
        // out as 65.
        assertEquals(65, mod("zoom").getSetting(ZoomMod.KEY).getKey()); // F8 en SDL
        assertEquals(20F, mod("zoom").getSetting(ZoomMod.AMOUNT).getCurrentNumber());
        // une valeur illisible garde le défaut sans arrêter la lecture (nickhider vient après nametag)
        assertEquals(1F, mod("nametag").getSetting(NameTagMod.SIZE).getCurrentNumber());
        assertEquals("Anonyme", mod("nickhider").getSetting(NickHiderMod.NICKNAME).getText());
        assertFalse(Style.isSnapping());
    }

    @Test
    void everySettingIsWrittenOnStopAndReadBackTheSame() throws Exception {
        Color red = new Color(255, 0, 0);
        LanraRioClient.options().getOption(OptionManager.ACCENT_COLOR).setColor(red);
        mod("nickhider").getSetting(NickHiderMod.NICKNAME).setText("Masqué");
        mod("zoom").setToggled(true);
        mc.stop();
        // mc.stop writes the file, and the "sdl" marker tells the next load that the key codes are
        // already SDL codes.
        assertTrue(Files.readString(file).contains("\"keyCodes\": \"sdl\""));
        // Each value is changed away from what was saved, so the assertions below pass only if
        // ClientConfig.load really read them back from the file.
        LanraRioClient.options().getOption(OptionManager.ACCENT_COLOR).setColor(Color.WHITE);
        mod("nickhider").getSetting(NickHiderMod.NICKNAME).setText("Autre");
        mod("zoom").setToggled(false);
        ClientConfig.load();
        assertEquals(red, LanraRioClient.options().getOption(OptionManager.ACCENT_COLOR).getColor());
        assertEquals("Masqué", mod("nickhider").getSetting(NickHiderMod.NICKNAME).getText());
        assertTrue(mod("zoom").isToggled());
        assertEquals(65, mod("zoom").getSetting(ZoomMod.KEY).getKey()); // plus migrée une seconde fois
    }
}
