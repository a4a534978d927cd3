/*
 * Drives the faction technology and league commands on one shared test server and checks the chat
 * replies and faction fields. Each test joins its own players and creates a faction through
 * TestServer helpers. It then sets bank, tier or elo fields directly before running the commands,
 * so each expected message follows from those preset values. The server started in start is reused
 * by every test, which is why the player and faction names differ between tests.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /f tech (défense, globale) payé par la banque, et /f ligue. */
class TechTest {
    /**
     * Shared by every test in the class and set once before any of them runs.
     */
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void defenseIsPaidByTheBankAndRaisesTheClaimCap() {
        ServerPlayer chef = TestServer.join(server, "Batisseur");
        PalaFactions.Faction f = TestServer.faction(chef, "Rempart");
        // Eleven claims, each 16 blocks apart in x, so every teleport lands in a new chunk. The
        // last one is expected to hit the limit, so ten claims succeed at the base tier.
        for (int i = 0; i < 11; i++) {
            chef.teleportTo(1000 + 16 * i, 64, 1000);
            TestServer.command(chef, "f claim");
        }
        assertTrue(TestServer.said(chef).contains("Limite de claims atteinte."));
        // The bank starts at 60 000 and the test expects 10 000 after the tier-1 defense upgrade,
        // so that upgrade costs 50 000.
        f.bank = 60_000;
        TestServer.command(chef, "f tech defense");
        assertTrue(TestServer.said(chef).contains("Technologie Défense palier 1 : 25 claims."));
        assertEquals(10_000, f.bank, 1e-9);
        // This is the same chunk as the refused eleventh claim. The raised cap of 25 now accepts
        // it as claim number 11.
        TestServer.command(chef, "f claim");
        assertTrue(TestServer.said(chef).contains("Chunk revendique (11)."));
    }

    @Test
    void upgradesNeedAnOfficerEnoughMoneyAndATierLeft() {
        ServerPlayer chef = TestServer.join(server, "Stratege");
        ServerPlayer recrue = TestServer.join(server, "Recrue");
        PalaFactions.Faction f = TestServer.faction(chef, "Savoir");
        // The player is added as a plain member without officer rank, which is what triggers the
        // rank refusal below.
        f.members.add(recrue.getUUID().toString());
        TestServer.command(recrue, "f tech global");
        assertTrue(TestServer.said(recrue).contains("Chef ou co-chef d'une faction requis."));
        // At tier 1 the next tier costs 150 000, so a bank of 149 999 is one short and 150 000 is
        // exactly enough.
        f.techGlobal = 1;
        f.bank = 149_999;
        TestServer.command(chef, "f tech global");
        assertTrue(TestServer.said(chef).contains("Banque insuffisante : 150000 $ requis."));
        f.bank = 150_000;
        TestServer.command(chef, "f tech global");
        TestServer.command(chef, "f tech");
        // After the paid upgrade the branch is at tier 2 of 5, allows 26 members and names 500 000
        // as the next price.
        assertTrue(TestServer.said(chef).contains("Globale 2/5 (26 membres, palier suivant 500000 $)"));
        // Tier 5 is the top, so the same command must now refuse.
        f.techGlobal = 5;
        TestServer.command(chef, "f tech global");
        assertTrue(TestServer.said(chef).contains("Branche déjà au maximum."));
    }

    @Test
    void theLeagueFollowsTheEloRank() {
        ServerPlayer a = TestServer.join(server, "ChefA");
        ServerPlayer c = TestServer.join(server, "ChefC");
        // Elo is set directly on the returned faction. 3000 is expected to read as Or and -100 as
        // Bronze; ChefB's 500 is not asserted.
        TestServer.faction(a, "Aigles").elo = 3000;
        TestServer.faction(TestServer.join(server, "ChefB"), "Bisons").elo = 500;
        TestServer.faction(c, "Castors").elo = -100;
        TestServer.command(a, "f ligue");
        assertTrue(TestServer.said(a).contains("Aigles : Or (3000 elo)"));
        TestServer.command(c, "f ligue");
        assertTrue(TestServer.said(c).contains("Castors : Bronze (-100 elo)"));
    }
}
