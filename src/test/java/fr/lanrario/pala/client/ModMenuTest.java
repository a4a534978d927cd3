/*
 * Reaches the mod menu the way a player does before each test: Escape, then the "LanraRio Client"
 * button on the pause screen. Clicks target drawn text: drawn extracts a frame and finds the first
 * label equal to the text, and click(String) presses 2 px inside it. The tests cover the search
 * field, the type chips, the Options tab and the HUD button, and check that leaving the menu
 * writes the mod state to the config file.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.OptionManager;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudEditorScreen;
import fr.lanrario.pala.client.spc.gui.modmenu.ModMenuScreen;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Le menu des mods, ouvert par le bouton du menu Échap : tuiles, filtres, options, bouton HUD. */
class ModMenuTest {
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.join("Alice");
    }

    @BeforeEach
    void openFromThePauseMenu() {
        // Clearing any screen first makes Escape open the pause menu rather than close whatever an
        // earlier test left open.
        mc.gui.setScreen(null);
        TestClient.key(mc, 41, true); // Échap
        TestClient.key(mc, 41, false);
        click("LanraRio Client");
        assertInstanceOf(ModMenuScreen.class, mc.gui.screen());
    }

    private static DrawnText drawn(String text) {
        // The frame dump in the failure message shows what was drawn when a label is missing.
        return mc.extractFrame(0, 0).drawnText().stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text + " absent de\n" + Main.frameText(mc)));
    }

    private static void click(int x, int y) {
        mc.mouseHandler.onMove(x, y);
        mc.mouseHandler.onButton(new MouseButtonInfo(1, 0), 1);
        // A press and a release at the same point make one full click.
        mc.mouseHandler.onButton(new MouseButtonInfo(1, 0), 0);
    }

    private static void click(String text) {
        DrawnText at = drawn(text);
        click(at.x() + 2, at.y() + 2);
    }

    @Test
    void searchedTileTogglesItsModAndClosingSavesTheConfig() throws Exception {
        "fps".chars().forEach(c -> mc.keyboardHandler.charTyped(new CharacterEvent(c, 0)));
        String frame = Main.frameText(mc);
        assertTrue(frame.contains("FPS\n") && !frame.contains("Zoom\n"), frame);
        Mod fps = LanraRioClient.mods().getMod("fps");
        boolean before = fps.isToggled();
        click("FPS");
        assertEquals(!before, fps.isToggled());
        // Escape from the menu returns to the pause screen, and by then the config file holds the
        // new enabled state.
        TestClient.key(mc, 41, true); // Échap : retour au menu pause
        TestClient.key(mc, 41, false);
        assertInstanceOf(PauseScreen.class, mc.gui.screen());
        JsonObject saved = JsonParser.parseString(Files.readString(mc.gameDirectory.toPath().resolve("config/lanrario-client.json"))).getAsJsonObject();
        assertEquals(!before, saved.getAsJsonObject("mods").getAsJsonObject("fps").get("enabled").getAsBoolean());
    }

    @Test
    void typeChipsFilterTheGrid() {
        click("Visuel");
        String frame = Main.frameText(mc);
        // The Visuel chip keeps Météo and hides Zoom and FPS; Tout then brings Zoom back.
        assertTrue(frame.contains("Météo\n") && !frame.contains("Zoom\n") && !frame.contains("FPS\n"), frame);
        click("Tout");
        assertTrue(Main.frameText(mc).contains("Zoom\n"));
    }

    @Test
    void optionsTabTogglesACheckbox() {
        click("Options");
        boolean before = OptionManager.isChecked(OptionManager.MINIMAL_VIEW_BOBBING);
        DrawnText label = drawn(OptionManager.MINIMAL_VIEW_BOBBING);
        // case à cocher : 20 px à 40 px du bord droit du panneau (500 px, libellé à 20 px du bord gauche)
        click(label.x() - 20 + 500 - 30, label.y() + 4);
        assertEquals(!before, OptionManager.isChecked(OptionManager.MINIMAL_VIEW_BOBBING));
    }

    @Test
    void hudButtonOpensTheHudEditor() {
        click("HUD");
        assertInstanceOf(HudEditorScreen.class, mc.gui.screen());
    }
}
