/*
 * Checks the dimension travel commands on a shared test server. /nether stays locked until the
 * player's mineur job reaches level 3, and /end and /overworld stay unknown until the player is
 * made operator at level 4. Each command lands the player at a fixed point.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaStorage;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /nether (mineur level), /end and /overworld (server owners). */
class DimensionTeleportTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void netherOpensAtMinerLevelThree() {
        ServerPlayer p = join(server, "Mineur");
        command(p, "nether");
        assertTrue(said(p).contains("Nether verrouille : mineur niveau 3 requis (actuel : 0)."));
        assertEquals(Level.OVERWORLD, p.level().dimension());
        // computeIfAbsent makes the mineur entry if the new player has none yet, so level 3 can be
        // written without any earlier job action.
        PalaStorage.get().data(p.getUUID()).jobs.computeIfAbsent("mineur", k -> new PalaStorage.JobData()).level = 3;
        command(p, "nether");
        assertEquals(Level.NETHER, p.level().dimension());
        // Respawn point of the nether (0, 0, 0): the feet there.
        assertEquals(new Vec3(0.5, 0, 0.5), p.position());
    }

    @Test
    void endAndOverworldAreForOwnersOnly() {
        ServerPlayer p = join(server, "Voyageur");
        command(p, "end");
        // Before op the command is reported as unknown rather than refused, and the player stays
        // in the overworld.
        assertTrue(said(p).contains("Unknown command"));
        assertEquals(Level.OVERWORLD, p.level().dimension());
        server.getPlayerList().op(p.getUUID(), 4);
        command(p, "end");
        assertEquals(Level.END, p.level().dimension());
        assertEquals(new Vec3(100.5, 50, 0.5), p.position());
        command(p, "overworld");
        assertEquals(Level.OVERWORLD, p.level().dimension());
        assertEquals(new Vec3(0.5, 64, 0.5), p.position());
    }
}
