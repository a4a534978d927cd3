/*
 * Starts one shared test server and checks that /back returns a player to where a far /spawn, /tpa
 * or /warp took them from. Each test joins a player under its own name.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static fr.lanrario.pala.TestServer.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.spigot.SpigotWarps;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /back: the spot left by a far teleport (/spawn, /tpa, /warp) is where /back leads. */
class BackCommandTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void backReturnsToTheSpotLeftBySpawn() {
        ServerPlayer p = join(server, "Revenant");
        p.teleportTo(300.5, 90, -200.5);
        command(p, "spawn");
        // The position after /spawn is checked only after 61 server ticks have run; the /tpa test
        // waits the same way.
        ticks(server, 61);
        assertEquals(new Vec3(0.5, 64, 0.5), p.position());
        said(p);
        command(p, "back");
        assertTrue(said(p).contains("Retour à votre position précédente."));
        assertEquals(new Vec3(300.5, 90, -200.5), p.position());
    }

    @Test
    void aTeleportOfUnderEightBlocksKeepsNoSpot() {
        ServerPlayer p = join(server, "Voisin");
        // From (5.5, 65, 0.5) to the spawn at (0.5, 64, 0.5) is about 5.1 blocks, under the eight
        // needed to keep a spot.
        p.teleportTo(5.5, 65, 0.5);
        command(p, "spawn");
        ticks(server, 61);
        said(p);
        command(p, "back");
        assertTrue(said(p).contains("Aucune position précédente à laquelle revenir."));
        assertEquals(new Vec3(0.5, 64, 0.5), p.position());
    }

    @Test
    void backReturnsToTheSpotLeftByTpa() {
        ServerPlayer asker = join(server, "Visiteur");
        ServerPlayer host = join(server, "Accueil");
        host.teleportTo(200.5, 70, -39.5);
        asker.teleportTo(-100.5, 80, 50.5);
        command(asker, "tpa Accueil");
        command(host, "tpaccept");
        ticks(server, 61);
        // The asker lands at the host's x and z but one block higher: y 71 against the host's 70.
        assertEquals(new Vec3(200.5, 71, -39.5), asker.position());
        command(asker, "back");
        assertEquals(new Vec3(-100.5, 80, 50.5), asker.position());
    }

    @Test
    void backReturnsToTheSpotLeftByWarp() {
        SpigotWarps.Warp warp = new SpigotWarps.Warp();
        warp.world = "overworld";
        warp.x = 1000.5;
        warp.y = 70;
        warp.z = 1000.5;
        // A warp added straight to the map that SpigotWarps.all() returns is found by /warp loin.
        SpigotWarps.all().put("loin", warp);
        ServerPlayer p = join(server, "Voyageur");
        p.teleportTo(40.5, 66, 40.5);
        command(p, "warp loin");
        // No ticks run before this check: the warp moves the player at once, unlike /spawn and
        // /tpa here.
        assertEquals(new Vec3(1000.5, 70, 1000.5), p.position());
        command(p, "back");
        assertEquals(new Vec3(40.5, 66, 40.5), p.position());
    }
}
