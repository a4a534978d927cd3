/*
 * Drives the HUD editor through the real mouse handler. Each test opens a fresh editor over an FPS
 * HUD reset to (300, 200) at size 1, then drags it, scrolls over it or clicks the bottom buttons.
 * It then reads back the mod's position and size, the shared Style flags, or the config file
 * written when the editor closes. The palalag HUD is never moved here; it only serves as the fixed
 * target the FPS HUD snaps to.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.gui.Style;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudEditorScreen;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;
import fr.lanrario.pala.client.spc.gui.modmenu.ModMenuScreen;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.input.MouseButtonInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** L'éditeur de HUD : glisser (avec aimantation), taille à la molette, bascules, sauvegarde à la fermeture. */
class HudEditorTest {
    static Minecraft mc;
    static HudMod fps, palalag;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.join("Alice");
        fps = (HudMod) LanraRioClient.mods().getMod("fps");
        palalag = (HudMod) LanraRioClient.mods().getMod("palalag");
        // Switched on once so that the FPS HUD is present in the editor for every test.
        fps.setToggled(true);
    }

    @BeforeEach
    void open() {
        // With no parent screen, pressing Escape in the editor leaves no screen open, which the
        // save test checks.
        mc.gui.setScreen(new HudEditorScreen(null));
        fps.setX(300);
        fps.setY(200);
        fps.setSize(1F);
    }

    /**
     * Action 1 presses and 0 releases, as drag uses them; the pointer is moved first so the button
     * event lands on (x, y).
     */
    private static void press(int x, int y, int action) {
        mc.mouseHandler.onMove(x, y);
        mc.mouseHandler.onButton(new MouseButtonInfo(1, 0), action);
    }

    /** Saisit le HUD FPS 5 px dans son coin et le lâche avec ce coin en (x, y). */
    private static void drag(int x, int y) {
        // Grabbing 5 px inside the corner keeps that offset through the move, so releasing at (x +
        // 5, y + 5) puts the corner at (x, y). In the first test, the grab is at (305, 205) and
        // the release at (425, 265).
        press(fps.getX() + 5, fps.getY() + 5, 1);
        mc.mouseHandler.onMove(x + 5, y + 5);
        mc.extractFrame(x + 5, y + 5);
        press(x + 5, y + 5, 0);
    }

    @Test
    void draggedHudMovesSnapsToAnotherAndIsSavedOnClose() throws Exception {
        drag(420, 260);
        assertEquals(420, fps.getX());
        assertEquals(260, fps.getY());
        mc.extractFrame(0, 0);
        drag(palalag.getX() + 3, 300); // à 3 px du bord gauche du HUD palalag : aimanté
        assertEquals(palalag.getX(), fps.getX());
        // The scroll happens at the last release point, 5 px inside the HUD, so both notches reach
        // it: 1.0 + 0.1 + 0.1 = 1.2.
        mc.mouseHandler.onScroll(0, 1); // molette sur le HUD : +0,1
        mc.mouseHandler.onScroll(0, 1);
        assertEquals(1.2F, fps.getSize());
        TestClient.key(mc, 41, true); // Échap
        assertNull(mc.gui.screen());
        JsonObject saved = JsonParser.parseString(Files.readString(mc.gameDirectory.toPath().resolve("config/lanrario-client.json")))
                .getAsJsonObject().getAsJsonObject("mods").getAsJsonObject("fps");
        assertEquals(palalag.getX(), saved.get("x").getAsInt());
        assertEquals(300, saved.get("y").getAsInt());
        assertEquals(1.2F, saved.get("size").getAsFloat());
    }

    @Test
    void sizeStaysBetweenHalfAndDouble() {
        fps.setSize(2F);
        // This pointer position also serves the scroll-down below, since the HUD does not move
        // between the two scrolls.
        mc.mouseHandler.onMove(fps.getX() + 5, fps.getY() + 5);
        mc.mouseHandler.onScroll(0, 1);
        assertEquals(2F, fps.getSize());
        fps.setSize(0.5F);
        mc.mouseHandler.onScroll(0, -1);
        assertEquals(0.5F, fps.getSize());
    }

    @Test
    void bottomButtonsToggleThemeAndSnappingAndTheCentreOneOpensTheMods() {
        boolean dark = Style.isDarkMode(), snapping = Style.isSnapping();
        // Both buttons sit 40 px above the bottom of the 480 px high screen, at x 20 and 70, and
        // each press flips one flag.
        press(20, 480 - 40, 1);
        press(70, 480 - 40, 1);
        assertEquals(!dark, Style.isDarkMode());
        assertEquals(!snapping, Style.isSnapping());
        // The third button is found by its drawn label rather than by fixed coordinates.
        DrawnText open = mc.extractFrame(0, 0).drawnText().stream().filter(t -> t.text().equals("Ouvrir les mods")).findFirst().orElseThrow();
        press(open.x() + 2, open.y() + 2, 1);
        assertInstanceOf(ModMenuScreen.class, mc.gui.screen());
        // Restoring snapping keeps the snap assertion of the drag test independent of test order.
        Style.setSnapping(snapping);
    }
}
