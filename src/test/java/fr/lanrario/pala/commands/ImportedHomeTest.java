/*
 * Checks that a home and a warp saved in other mods' data files under world/data can be used
 * through /home, /delhome and /warp. Before the server starts, the setup writes a home file keyed
 * by the player's offline UUID and a shared warp file. Each test joins a player, uses a lowercase
 * name and checks where the player lands.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A home and a warp of the old mods, named with capitals, are reached by /home, /delhome and /warp once imported. */
class ImportedHomeTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        Path dir = TestServer.gameDir();
        Path data = dir.resolve("world/data");
        // This is the UUID that offline-mode login derives for the name, so the home file belongs
        // to the player who later joins as Ancien.
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Ancien".getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(data.resolve("easy_homes"));
        Files.writeString(data.resolve("easy_homes/" + id + ".json"),
                "{\"homes\":{\"Maison\":{\"dimension\":\"overworld\",\"x\":300.7,\"y\":70,\"z\":-40.2}}}");
        Files.createDirectories(data.resolve("simple-warp-tpa-home-back"));
        Files.writeString(data.resolve("simple-warp-tpa-home-back/data.json"),
                "{\"warps\":{\"Marche\":{\"world\":\"overworld\",\"x\":-120.5,\"y\":64,\"z\":80.5}}}");
        // The files are written first and the server is then started on that same directory; the
        // tests expect the data to be read from there.
        server = TestServer.start(dir);
    }

    @Test
    void importedHomeIsReachedByHomeAndDelhome() {
        ServerPlayer p = join(server, "Ancien");
        // The lowercase name maison reaches the stored Maison, so names are matched without regard
        // to case.
        command(p, "home maison");
        // The player lands on the block centre. For x, floor(300.7) = 300, plus 0.5 gives 300.5.
        // For z, floor(-40.2) = -41, plus 0.5 gives -40.5. The y value 70 is kept.
        assertEquals(new Vec3(300.5, 70, -40.5), p.position());
        command(p, "delhome Maison");
        assertTrue(said(p).contains("Home 'maison' supprime."));
    }

    @Test
    void importedWarpIsReachedByWarp() {
        // This player does not own anything in the files, so the warp is reachable by anyone.
        ServerPlayer p = join(server, "Marcheur");
        command(p, "warp marche");
        // The values -120.5 and 80.5 are already block centres, so they come back unchanged.
        assertEquals(new Vec3(-120.5, 64, 80.5), p.position());
    }
}
