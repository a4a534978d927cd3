/*
 * Tests that /spawn waits 3 seconds before moving the player back to the overworld spawn. Ticks
 * are advanced just before and just after the delay to show that the move happens only once it
 * ends.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static fr.lanrario.pala.TestServer.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /spawn (and /lobby, /hub): back to the overworld spawn after 3 seconds. */
class SpawnCommandTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void spawnTeleportsAfterThreeSeconds() {
        ServerPlayer p = join(server, "Retour");
        // The player is moved far from the spawn so the teleport can be seen.
        p.teleportTo(300.5, 90, -200.5);
        command(p, "spawn");
        assertTrue(said(p).contains("Teleportation dans 3 secondes..."));
        // At 55 ticks, which is less than 60 (3 s at 20 ticks per second), the player has not
        // moved yet.
        ticks(server, 55);
        assertEquals(300.5, p.getX());
        // At 65 ticks the delay has passed.
        ticks(server, 10);
        assertEquals(Level.OVERWORLD, p.level().dimension());
        // The player lands on the centre of block (0, 64, 0).
        assertEquals(new Vec3(0.5, 64, 0.5), p.position());
    }
}
