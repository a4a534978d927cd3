/*
 * Tests /jobs, /classement, /profil and /baltop against data written once for two players, Ana and
 * Ben. Ana is ahead in the mineur job and Ben has more money and a rank. The players and data are
 * static and shared by every test, which only read them.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaStorage;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /jobs, /classement, /profil [pseudo], /baltop. */
class RankingsTest {
    static MinecraftServer server;
    static ServerPlayer ana;
    static ServerPlayer ben;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        ana = join(server, "Ana");
        ben = join(server, "Ben");
        PalaStorage.PlayerData a = PalaStorage.get().data(ana.getUUID());
        PalaStorage.PlayerData b = PalaStorage.get().data(ben.getUUID());
        // computeIfAbsent creates the job entry when it is missing, so the level can be set
        // directly.
        a.jobs.computeIfAbsent("mineur", k -> new PalaStorage.JobData()).level = 5;
        // A fractional xp value checks how it is displayed.
        a.jobs.get("mineur").xp = 1234.7;
        b.jobs.computeIfAbsent("mineur", k -> new PalaStorage.JobData()).level = 2;
        a.money = 100;
        b.money = 300;
        b.rank = "heros";
        // Ana's chat is drained after setup so the first test reads only its own output.
        said(ana);
    }

    @Test
    void jobsShowsLevelAndXp() {
        command(ana, "jobs");
        String text = said(ana);
        // An xp of 1234.7 is shown as 1234, so the fraction is cut off rather than rounded, which
        // would give 1235.
        assertTrue(text.contains("mineur niv. 5 (1234 xp)"), text);
        // A job with no entry is still listed, at level 0 with 0 xp.
        assertTrue(text.contains("fermier niv. 0 (0 xp)"), text);
    }

    @Test
    void classementRanksEachJobAndTheFortune() {
        command(ana, "classement");
        String text = said(ana);
        // Players are ordered by level, highest first, with the level in brackets.
        assertTrue(text.contains("Mineur : 1. Ana (5) 2. Ben (2)"), text);
        // Fortune is ordered by money, highest first.
        assertTrue(text.contains("Fortune : 1. Ben (300 $) 2. Ana (100 $)"), text);
    }

    @Test
    void profilOfAnotherPlayerEvenOffline() {
        command(ana, "profil Ben");
        String text = said(ana);
        // Money is shown with two decimals, and a player without a faction shows aucune.
        assertTrue(text.contains("[Profil de Ben]\nRang : heros\nFortune : 300.00 $\nFaction : aucune"), text);
        assertTrue(text.contains("mineur : niveau 2"), text);
        command(ana, "profil Inconnu");
        // A name that matches no stored player is reported by name.
        assertTrue(said(ana).contains("Joueur inconnu : Inconnu"));
    }

    @Test
    void baltopListsTheRichestFirst() {
        command(ana, "baltop");
        assertTrue(said(ana).contains("[Joueurs les plus riches]\n1. Ben : 300.00\n2. Ana : 100.00"));
    }
}
