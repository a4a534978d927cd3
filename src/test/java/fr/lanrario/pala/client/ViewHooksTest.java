/*
 * Joins one client and reads the field of view and camera after each mod change. It extracts a
 * frame first, so the renderer has worked out the values. Mouse position, camera type and mod
 * settings carry over between tests.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.impl.FovMod;
import fr.lanrario.pala.client.spc.feature.impl.TimeChangerMod;
import fr.lanrario.pala.client.spc.feature.impl.ZoomMod;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What the world view shows: field of view, zoom and its wheel, free look, time of day. */
class ViewHooksTest {
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.join("Alice");
    }

    private static float fov() {
        mc.extractFrame(0, 0);
        return mc.gameRenderer.renderedFov();
    }

    @Test
    void zoomNarrowsTheViewWhileHeldAndTakesTheWheel() {
        Mod zoom = LanraRioClient.mods().getMod("zoom");
        zoom.setToggled(true);
        // With smooth zoom off, the field of view jumps straight to its zoomed value, so one frame
        // is enough to read 30.
        zoom.getSetting(ZoomMod.SMOOTH).setCheckToggled(false);
        TestClient.key(mc, 6, true); // C
        assertEquals(30F, fov(), 0.01F);
        mc.mouseHandler.onScroll(0, 1);
        assertEquals(25F, fov(), 0.01F);
        // While zoom is held, the wheel narrows the view by 5 (30 to 25) and the hotbar slot stays
        // 0; once zoom is released, the same wheel changes the slot again.
        assertEquals(0, mc.player.getInventory().getSelectedSlot());
        TestClient.key(mc, 6, false);
        assertEquals(70F, fov(), 0.01F);
        mc.mouseHandler.onScroll(0, -1);
        assertEquals(1, mc.player.getInventory().getSelectedSlot());
        zoom.setToggled(false);
    }

    @Test
    void fovModScalesTheOptionToTheChosenFov() {
        Mod fov = LanraRioClient.mods().getMod("fov_changer");
        fov.getSetting(FovMod.USE_FOV).setCheckToggled(true);
        assertEquals(90F, fov(), 0.01F);
        fov.getSetting(FovMod.USE_FOV).setCheckToggled(false);
        assertEquals(70F, fov(), 0.01F);
    }

    @Test
    void freelookTurnsTheCameraNotThePlayer() {
        LanraRioClient.mods().getMod("freelook").setToggled(true);
        TestClient.key(mc, 21, true); // R
        mc.tick();
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.options.getCameraType());
        float yaw = mc.player.getYRot();
        mc.mouseHandler.onMove(100, 20);
        mc.tick();
        assertEquals(yaw, mc.player.getYRot());
        // The mouse moves 100 pixels on x and 20 on y from (0, 0), giving 15 and 3 degrees: 0.15
        // degree per pixel on both axes. This goes to the camera, and the player's yaw does not
        // change.
        assertEquals(yaw + 15F, mc.gameRenderer.mainCamera().yRot(), 0.01F);
        assertEquals(3F, mc.gameRenderer.mainCamera().xRot(), 0.01F);
        TestClient.key(mc, 21, false);
        mc.tick();
        mc.tick();
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
        assertEquals(yaw, mc.gameRenderer.mainCamera().yRot(), 0.01F);
        mc.mouseHandler.onMove(0, 20);
        // Moving back 100 pixels now turns the player 15 degrees the other way, so free look no
        // longer takes the mouse.
        assertEquals(yaw - 15F, mc.player.getYRot(), 0.01F);
    }

    @Test
    void timeChangerShiftsAndSpeedsTheClientDayTime() {
        Mod time = LanraRioClient.mods().getMod("timechanger");
        mc.level.setDayTime(1000);
        time.setToggled(true);
        time.getSetting(TimeChangerMod.OFFSET).setCurrentNumber(6000);
        time.getSetting(TimeChangerMod.SPEED).setCurrentNumber(2);
        // 8000 = 1000 × 2 + 6000: the level's day time is scaled by the speed, then shifted by the
        // offset; turning the mod off gives back the plain 1000.
        assertEquals(8000L, mc.level.getDayTime());
        time.setToggled(false);
        assertEquals(1000L, mc.level.getDayTime());
    }
}
