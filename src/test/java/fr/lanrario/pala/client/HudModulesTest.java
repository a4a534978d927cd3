/*
 * Renders in-game HUD modules to text and checks the lines they draw. frameWith turns the named
 * mods on, captures one frame as text and turns them off again, so the mods it enables are off
 * afterwards. Game state such as latency, day time, position, hit target and scoreboard is set
 * directly on the client before the frame is taken.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.client.spc.LanraRioClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les modules d'information du HUD, dessinés en jeu. */
class HudModulesTest {
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.join("Alice");
    }

    private static String frameWith(String... mods) {
        for (String id : mods) LanraRioClient.mods().getMod(id).setToggled(true);
        String frame = Main.frameText(mc);
        for (String id : mods) LanraRioClient.mods().getMod(id).setToggled(false);
        return frame;
    }

    private static void leftClick() {
        // Press and release are separated by a tick and a frame, so each call makes one complete
        // left click.
        mc.mouseHandler.onButton(new MouseButtonInfo(1, 0), 1);
        mc.tick();
        mc.extractFrame(0, 0);
        mc.mouseHandler.onButton(new MouseButtonInfo(1, 0), 0);
        mc.extractFrame(0, 0);
    }

    @Test
    void serverPingDayAndCoordinatesAreShown() {
        mc.getConnection().getPlayerInfo(mc.player.getUUID()).setLatency(42);
        // 2 × 24000 + 100 = 48100 ticks, which the day counter is expected to show as day 2.
        mc.level.setDayTime(2 * 24000 + 100);
        mc.player.setPos(12.34, 70, -5);
        String frame = frameWith("server_address", "ping", "day_counter", "coordinates");
        // Each expected line is matched with its trailing newline, so it must end a drawn line;
        // 12.34 is expected rounded to one decimal, 12.3.
        for (String line : new String[] {"mc.server.example:25565", "Ping: 42 ms", "Jour 2", "X: 12.3", "Y: 70.0", "Z: -5.0"}) {
            assertTrue(frame.contains(line + "\n"), line + " absent de\n" + frame);
        }
    }

    @Test
    void cpsAndReachFollowTheLeftClicks() {
        RemotePlayer bob = TestClient.other(mc, "Bob", 0, 64, 0);
        TestClient.fromServer(mc, p -> p.teleportTo(0, 64, 0));
        // la cible touchée à 2,5 blocs des yeux
        mc.hitResult = new EntityHitResult(bob, mc.player.getEyePosition().add(new Vec3(2.5, 0, 0)));
        // Enabled before clicking so that the three clicks are counted; frameWith switches it off
        // again after the frame.
        LanraRioClient.mods().getMod("cps").setToggled(true);
        leftClick();
        leftClick();
        leftClick();
        String frame = frameWith("cps", "reachdisplay");
        assertTrue(frame.contains("CPS: 3\n") && frame.contains("2.5 blocs\n"), frame);
    }

    @Test
    void scoreboardModuleRedrawsTheSidebarSortedWithOrWithoutScores() {
        var scoreboard = mc.level.getScoreboard();
        Objective kills = scoreboard.addObjective("kills", Component.literal("Tués"), null);
        scoreboard.setDisplayObjective(DisplaySlot.SIDEBAR, kills);
        scoreboard.setPlayerScore("bob", kills, 3);
        scoreboard.setPlayerScore("Alice", kills, 3);
        scoreboard.setPlayerScore("Carol", kills, 7);
        String frame = frameWith("scoreboard");
        // Entries come out by score descending, with Alice before bob at the equal score of 3, and
        // each name is followed by its score.
        assertTrue(frame.contains("Tués\nCarol\n7\nAlice\n3\nbob\n3\n"), frame);
        // Once this setting is on, the same order is drawn without the score lines.
        LanraRioClient.mods().getMod("scoreboard").getSetting("Masquer les scores").setCheckToggled(true);
        assertTrue(frameWith("scoreboard").contains("Tués\nCarol\nAlice\nbob\n"));
    }
}
