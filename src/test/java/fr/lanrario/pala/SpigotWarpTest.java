/*
 * Drives /warp and its subcommands through chat commands on one server, checking both the replies
 * and the stored warps.json. Before start, the file is seeded with a warp named ailleurs in a
 * dimension the server does not have. This tests both loading an existing file and refusing an
 * unknown world. Names are expected to be stored in lower case and matched in any case. Opped
 * players create, move and delete warps, while players without op still reach the teleport and
 * info paths.
 */
package fr.lanrario.pala;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /warp : création, téléportation, déplacement, suppression, liste et fiche, gardés dans warps.json. */
class SpigotWarpTest {
    static Path dir;
    static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        dir = TestServer.gameDir();
        // Un warp gardé d'avant, dans un monde qui n'existe plus.
        Files.createDirectories(dir.resolve("config/pala-spigot"));
        Files.writeString(dir.resolve("config/pala-spigot/warps.json"),
                "{\"ailleurs\": {\"world\": \"minecraft:lune\", \"x\": 1, \"y\": 2, \"z\": 3, \"creator\": \"Ancien\"}}");
        server = TestServer.start(dir);
    }

    /**
     * Unlike the plain join, this also clears the join messages, so the next said call holds only
     * command replies.
     */
    static ServerPlayer op(String name) {
        ServerPlayer p = TestServer.join(server, name);
        server.getPlayerList().op(p.getUUID(), 2);
        TestServer.said(p);
        return p;
    }

    @Test
    void createdWarpTakesAnyPlayerBackThereAcrossDimensions() throws Exception {
        ServerPlayer builder = op("Batisseur");
        // A Nether spot with yaw 45 and pitch 5, so the warp must record the dimension, the
        // coordinates and the rotation.
        builder.teleportTo(server.getLevel(Level.NETHER), 12.5, 70, -8.5, Set.of(), 45F, 5F, true);
        TestServer.command(builder, "warp create Forge");
        // The name typed as Forge is reported as forge, and the file must hold that lower-case
        // key.
        assertTrue(TestServer.said(builder).contains("Warp « forge » créé !"));
        assertTrue(Files.readString(dir.resolve("config/pala-spigot/warps.json")).contains("\"forge\""));
        ServerPlayer walker = TestServer.join(server, "Voyageur");
        // walker is not opped yet uses the warp. It must land in the Nether at the saved X and Z,
        // with yaw 45.
        TestServer.command(walker, "warp forge");
        assertEquals(Level.NETHER, walker.level().dimension());
        assertEquals(12.5, walker.getX());
        assertEquals(-8.5, walker.getZ());
        assertEquals(45F, walker.getYRot());
        assertTrue(TestServer.said(walker).contains("Téléporté au warp « forge » !"));
        walker.teleportTo(server.overworld(), 0, 64, 0, Set.of(), 0F, 0F, true);
        // From the overworld, the tp form with an upper-case name must still find forge.
        TestServer.command(walker, "warp tp FORGE");
        assertEquals(Level.NETHER, walker.level().dimension());
    }

    @Test
    void createRefusesBadNamesDuplicatesAndPlayersWithoutTheSubPermission() {
        ServerPlayer guest = TestServer.join(server, "Passant");
        TestServer.command(guest, "warp create plage");
        assertTrue(TestServer.said(guest).contains("Tu n'as pas la permission de créer des warps !"));
        ServerPlayer p = op("Cartographe");
        // A dot makes the name invalid.
        TestServer.command(p, "warp create a.b");
        assertTrue(TestServer.said(p).contains("Nom de warp invalide"));
        TestServer.command(p, "warp create plage");
        // set on an existing name, written in another case, gets the already-exists reply that
        // points to modify.
        TestServer.command(p, "warp set Plage");
        assertTrue(TestServer.said(p).contains("Le warp « plage » existe déjà ! Utilise /warp modify plage pour le déplacer."));
        // An unknown name given as the subcommand is treated as a teleport and gets the not-found
        // reply.
        TestServer.command(guest, "warp nulle-part");
        assertTrue(TestServer.said(guest).contains("Le warp « nulle-part » n'existe pas !"));
    }

    @Test
    void modifyMovesTheWarpAndKeepsItsCreatorThenDeleteRemovesIt() {
        ServerPlayer p = op("Geometre");
        TestServer.command(p, "warp create mine");
        ServerPlayer other = op("Mineur");
        other.teleportTo(server.overworld(), 100.5, 20, 100.5, Set.of(), 0F, 0F, true);
        // Another op moves the warp to 100.5, 20, 100.5. info must show that position while the
        // creator stays Geometre.
        TestServer.command(other, "warp move mine");
        TestServer.command(other, "warp info mine");
        String info = TestServer.said(other);
        assertTrue(info.contains("Position : 100.5, 20.0, 100.5") && info.contains("Créateur : Geometre"), info);
        // modify, the form named in the already-exists reply, reports an unknown warp.
        TestServer.command(other, "warp modify inconnu");
        assertTrue(TestServer.said(other).contains("Le warp « inconnu » n'existe pas !"));
        TestServer.command(other, "warp list");
        assertTrue(TestServer.said(other).contains("mine"));
        // After delete, info must report the warp as missing.
        TestServer.command(other, "warp delete mine");
        TestServer.command(other, "warp info mine");
        assertTrue(TestServer.said(other).contains("Le warp « mine » n'existe pas !"));
    }

    @Test
    void warpKeptInTheFileIsReadAndOneInAMissingWorldIsRefused() {
        ServerPlayer p = TestServer.join(server, "Explorateur");
        // The seeded warp is read from the file: info shows its creator.
        TestServer.command(p, "warp info ailleurs");
        assertTrue(TestServer.said(p).contains("Créateur : Ancien"));
        TestServer.command(p, "warp ailleurs");
        // The teleport is refused by naming the missing world, and the player's dimension stays
        // the overworld.
        assertTrue(TestServer.said(p).contains("Le monde « minecraft:lune » du warp « ailleurs » n'existe pas !"));
        assertEquals(Level.OVERWORLD, p.level().dimension());
    }
}
