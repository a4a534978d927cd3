/*
 * Joins one client and uses key presses to drive the sprint, sneak and third-person mods, checking
 * the vanilla key mappings and camera type they set. Mods turned on by one test stay on for the
 * rest.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.client.spc.LanraRioClient;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Touches des mods : sprint et accroupi verrouillés, vue à la 3e personne tenue. */
class ToggleKeysTest {
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.join("Alice");
    }

    /**
     * Press, tick, release, tick: the press and the release are each handled by their own tick.
     */
    private static void tap(int key) {
        TestClient.key(mc, key, true);
        mc.tick();
        TestClient.key(mc, key, false);
        mc.tick();
    }

    @Test
    void toggleSprintLocksTheSprintKeyUntilPressedAgain() {
        LanraRioClient.mods().getMod("togglesprint").setToggled(true);
        tap(224); // Ctrl gauche
        // The sprint mapping stays down after the key is released; that is the lock.
        assertTrue(mc.options.keySprint.isDown());
        assertTrue(Main.frameText(mc).contains("Sprint : verrouillé"));
        mc.gui.setScreen(new ChatScreen(""));
        // With a chat screen open, the same tap must leave the lock unchanged; one tick after the
        // screen closes, the key is still down.
        tap(224); // dans un menu, la touche ne bascule rien
        mc.gui.setScreen(null);
        mc.tick();
        assertTrue(mc.options.keySprint.isDown());
        tap(224);
        assertFalse(mc.options.keySprint.isDown());
    }

    @Test
    void turningToggleSneakOffReleasesTheLockedKey() {
        LanraRioClient.mods().getMod("togglesneak").setToggled(true);
        tap(225); // Maj gauche
        assertTrue(mc.options.keyShift.isDown());
        LanraRioClient.mods().getMod("togglesneak").setToggled(false);
        assertFalse(mc.options.keyShift.isDown());
    }

    @Test
    void snaplookShowsThirdPersonWhileHeldThenRestoresTheView() {
        LanraRioClient.mods().getMod("snaplook").setToggled(true);
        mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        TestClient.key(mc, 25, true); // V
        mc.tick();
        // Holding V shows the back view whatever the view was before; releasing it restores the
        // front view.
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.options.getCameraType());
        TestClient.key(mc, 25, false);
        mc.tick();
        assertEquals(CameraType.THIRD_PERSON_FRONT, mc.options.getCameraType());
    }
}
