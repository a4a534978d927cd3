/*
 * Starts a server from a temporary directory that already holds a hand-written faction file, then
 * checks how the faction registry loaded that file and how a PvP kill moves elo between factions.
 * Both tests share the one static server, so the factions created by the second test live next to
 * the ones loaded from the file. The file has to be written before Main.startServer, because the
 * registry reads it while the server starts.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le registre des factions : fichier relu au démarrage, elo des kills PvP. */
class FactionStoreTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        // A fresh temporary directory means the server starts with no world or config from an
        // earlier run.
        Path dir = Files.createTempDirectory("pala-factions");
        Files.createDirectories(dir.resolve("config"));
        // Une fiche au champ mal typé, placée avant, est ignorée sans perdre les suivantes.
        Files.writeString(dir.resolve("config/pala-factions.json"), "{\"casse\":{\"name\":\"Casse\",\"bank\":\"beaucoup\"},\"vide\":{\"name\":\"Vide\",\"owner\":\"x\",\"members\":null,"
                + "\"claims\":null,\"viceLeaders\":null},\"sansnom\":{\"owner\":\"y\"}}");
        // The file holds three entries. "casse" has a text bank, "vide" has null lists, and
        // "sansnom" has no name. Only "vide" is expected to survive the load.
        server = Main.startServer(dir);
    }

    @Test
    void entriesWithNullListsAreRepairedAndNamelessOnesDropped() {
        // The entry's name is "Vide", so this test expects the name lookup to ignore case.
        PalaFactions.Faction f = PalaFactions.get().byName("VIDE");
        // The null members, claims and viceLeaders lists must come back as empty lists, not null.
        assertTrue(f.members.isEmpty() && f.claims.isEmpty() && f.viceLeaders.isEmpty());
        // An entry with no name is dropped as a whole.
        assertNull(PalaFactions.get().byName("sansnom"));
        // The lowercase lookup would match "Casse" if the entry had loaded, so a null result shows
        // that the badly typed entry was dropped.
        assertNull(PalaFactions.get().byName("casse"));
        // Les recherches par membre ou par claim passent sur cette fiche sans erreur.
        assertNull(PalaFactions.get().byMember("x"));
        // These lookups walk every loaded entry, including the repaired one, and must simply find
        // nothing rather than fail on its former null lists.
        assertNull(PalaFactions.get().byClaim("minecraft:overworld:0:0"));
    }

    @Test
    void aPvpKillMovesTenEloBetweenTwoFactionsNeverBelowZero() {
        ServerPlayer killer = TestServer.join(server, "Tueur");
        ServerPlayer victim = TestServer.join(server, "Victime");
        ServerPlayer mate = TestServer.join(server, "Allie");
        // Faction a holds the killer and his mate; faction b holds only the victim.
        PalaFactions.Faction a = TestServer.faction(killer, "Lames", mate);
        PalaFactions.Faction b = TestServer.faction(victim, "Proies");
        // An elo of 5 is below the ten-point transfer, which lets the test see the floor at zero.
        b.elo = 5;
        kill(killer, victim);
        // The killer's faction gains the full ten (1010) even though the victim's faction could
        // only lose 5.
        assertEquals(1010, a.elo);
        // b would reach 5 - 10 = -5, but the result is held at 0.
        assertEquals(0, b.elo);
        // Killing a member of one's own faction changes nothing: a stays at 1010.
        kill(killer, mate);
        assertEquals(1010, a.elo);
    }

    /**
     * Sets the victim to 1 health so a single hit through the network handler kills, checks that
     * death happened, then respawns the victim so the same player can be used again.
     */
    private static void kill(ServerPlayer killer, ServerPlayer victim) {
        victim.setHealth(1);
        killer.connection.handleAttack(victim);
        assertTrue(victim.isDeadOrDying());
        server.getPlayerList().respawn(victim, false);
    }
}
