/*
 * Tests /back, which returns a player to where they died. It covers a death in another dimension,
 * with the yaw kept, and the message when no spot is stored. It also checks that the spot is
 * dropped when the player leaves, and the backEnabled config switch. dieAndRespawn kills the
 * player, respawns them and moves them to (0.5, 70, 0.5) in the overworld, so a working /back
 * shows as a move away from that point.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /back : retour au lieu de la mort (la reprise après /spawn est testée ailleurs). */
class BackTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    /** Meurt là où il est, réapparaît, puis revient au point d'apparition. */
    private static ServerPlayer dieAndRespawn(ServerPlayer p) {
        // respawn returns a new player object, so callers must keep the returned value and drop
        // the old one.
        p.kill(p.level());
        ServerPlayer fresh = server.getPlayerList().respawn(p, false);
        // A fixed point after the respawn makes the position before /back known;
        // backCanBeTurnedOff checks that the player stays exactly there.
        fresh.teleportTo(server.overworld(), 0.5, 70, 0.5, java.util.Set.of(), 0, 0, true);
        return fresh;
    }

    @Test
    void backReturnsToTheDeathSpotEvenInAnotherDimension() {
        ServerPlayer p = TestServer.join(server, "Revenant");
        ServerLevel nether = server.getLevel(Level.NETHER);
        // The death spot is in the Nether with a yaw of 90, so the checks below cover the
        // dimension, the position and the rotation.
        p.teleportTo(nether, 120.5, 40, -30.5, java.util.Set.of(), 90, 10, true);
        p = dieAndRespawn(p);
        TestServer.said(p);
        TestServer.command(p, "back");
        assertTrue(TestServer.said(p).contains("Retour à votre position précédente."));
        assertSame(nether, p.level());
        assertEquals(new Vec3(120.5, 40, -30.5), p.position());
        assertEquals(90, p.getYRot(), 1e-6);
    }

    @Test
    void nothingToGoBackToAndSpotsForgottenOnDisconnect() {
        ServerPlayer p = TestServer.join(server, "Novice");
        TestServer.command(p, "back");
        assertTrue(TestServer.said(p).contains("Aucune position précédente à laquelle revenir."));
        p = dieAndRespawn(p);
        // The player leaves after dying, and on rejoining has no spot to go back to.
        server.getPlayerList().remove(p);
        p = TestServer.join(server, "Novice");
        TestServer.command(p, "back");
        assertTrue(TestServer.said(p).contains("Aucune position précédente"));
    }

    @Test
    void backCanBeTurnedOff() {
        ServerPlayer p = dieAndRespawn(TestServer.join(server, "Bloque"));
        // The config is shared by every test on the server, so the finally block puts the switch
        // back even when an assertion fails.
        PalaConfig.get().backEnabled = false;
        try {
            TestServer.command(p, "back");
            assertTrue(TestServer.said(p).contains("/back est désactivé sur ce serveur."));
            assertEquals(new Vec3(0.5, 70, 0.5), p.position());
        } finally {
            PalaConfig.get().backEnabled = true;
        }
    }
}
