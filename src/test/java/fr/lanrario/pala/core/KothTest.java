/*
 * Runs KOTH rounds on one shared server, where the zone is set once around 500 / 500 and each test
 * starts a fresh round. fresh() first moves every player to the origin, so people left over from
 * earlier tests are out of the zone. Players are placed with goTo(), and the clock moves on
 * through TestServer.ticks. The tests cover holding the zone until the win and its reward,
 * no-faction players and leaving the zone, a holder who dies or leaves his faction, and the round
 * ending without a winner.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * KOTH : tenir la zone 2 min pour sa faction. Les départs automatiques suivent l'horloge murale (kothSchedule) :
 * les tests le lancent par /pala koth start.
 */
class KothTest {
    static MinecraftServer server;
    static ServerPlayer admin;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        admin = TestServer.join(server, "Orga");
        server.getPlayerList().op(admin.getUUID());
        // Before any zone is set, starting is refused.
        TestServer.command(admin, "pala koth start");
        assertTrue(TestServer.said(admin).contains("Impossible : KOTH déjà en cours ou zone non définie"));
        goTo(admin, 500, 500);
        // The zone is placed where the admin stands, then he goes back to the origin so he never
        // counts as a holder.
        TestServer.command(admin, "pala koth setzone");
        goTo(admin, 0, 0);
    }

    @BeforeEach
    void fresh() {
        // Les joueurs des tests précédents quittent la zone.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) goTo(p, 0, 0);
        // Stops any round still running, so the following start is accepted in every test.
        TestServer.command(admin, "pala koth stop");
        TestServer.command(admin, "pala koth start");
        assertTrue(TestServer.said(admin).contains("KOTH lancé."));
    }

    static void goTo(ServerPlayer p, double x, double z) {
        p.teleportTo(server.overworld(), x + 0.5, 70, z + 0.5, Set.of(), 0, 0, true);
    }

    @Test
    void holdingTheZoneTwoMinutesWinsBankMoneyAndElo() {
        ServerPlayer king = TestServer.join(server, "Roi");
        PalaFactions.Faction f = TestServer.faction(king, "Couronne");
        goTo(king, 502, 502);
        // 2500 ticks are 125 seconds, past the 120 seconds needed, and the 90-second progress line
        // comes on the way.
        TestServer.ticks(server, 20 * 125);
        String said = TestServer.said(king);
        assertTrue(said.contains("Roi prend le contrôle du KOTH !"));
        assertTrue(said.contains("Roi tient le KOTH : 90 / 120 s"));
        assertTrue(said.contains("La faction Couronne remporte le KOTH grâce à Roi !"), said);
        assertEquals(PalaConfig.get().kothRewardMoney, f.bank, 1e-9);
        // The faction bank and ELO are checked against the reward values from the config, with ELO
        // starting from 1000.
        assertEquals(1000 + PalaConfig.get().kothRewardElo, f.elo);
        TestServer.command(king, "koth");
        assertTrue(TestServer.said(king).contains("Pas de KOTH en cours. Prochains : TUESDAY 21:30, SATURDAY 21:30"));
    }

    @Test
    void onlyFactionMembersHoldAndLeavingResetsTheCount() {
        ServerPlayer solo = TestServer.join(server, "Solitaire");
        goTo(solo, 500, 500);
        // 60 ticks are three seconds. A player without a faction leaves the zone free.
        TestServer.ticks(server, 60);
        TestServer.command(solo, "koth");
        assertTrue(TestServer.said(solo).contains("zone libre."));
        ServerPlayer member = TestServer.join(server, "Membre");
        TestServer.faction(member, "Passants");
        goTo(member, 503, 500);
        TestServer.ticks(server, 60);
        TestServer.command(member, "koth");
        // Matches the end of the "N s tenues." count without fixing how many seconds have passed.
        assertTrue(TestServer.said(member).contains("s tenues."));
        // 503 was inside the zone and 504 is outside, so this one-block move resets the count.
        goTo(member, 504, 500);
        TestServer.ticks(server, 20);
        assertTrue(TestServer.said(member).contains("Vous avez quitté la zone : compteur remis à zéro."));
        TestServer.command(admin, "pala koth start");
        // A second start while a round is running is refused.
        assertTrue(TestServer.said(admin).contains("Impossible"));
        TestServer.command(admin, "pala koth stop");
        assertTrue(TestServer.said(member).contains("KOTH arrêté par le staff."));
    }

    @Test
    void aHolderWhoDiesLosesTheZoneAndCannotTakeItBack() {
        ServerPlayer first = TestServer.join(server, "Premier");
        ServerPlayer second = TestServer.join(server, "Second");
        TestServer.faction(first, "Alpha");
        TestServer.faction(second, "Beta");
        goTo(first, 500, 501);
        TestServer.ticks(server, 40);
        first.kill(first.level());
        // Respawn returns a new player object, so the variable is reassigned.
        first = server.getPlayerList().respawn(first, false);
        goTo(second, 501, 500);
        TestServer.said(second);
        TestServer.ticks(server, 40);
        String said = TestServer.said(second);
        assertTrue(said.contains("Second prend le contrôle du KOTH !"));
        // Only Second takes control, and Premier, who died while holding, does not take it back.
        assertFalse(said.contains("Premier prend"));
    }

    @Test
    void aHolderWhoLeavesHisFactionFreesTheZone() {
        ServerPlayer chef = TestServer.join(server, "Patron");
        ServerPlayer deserter = TestServer.join(server, "Deserteur");
        ServerPlayer rival = TestServer.join(server, "Rival");
        TestServer.faction(chef, "Gamma", deserter);
        TestServer.faction(rival, "Delta");
        goTo(deserter, 500, 501);
        TestServer.ticks(server, 40);
        // The holder leaves his faction while in the zone, which frees it for the rival.
        TestServer.command(deserter, "f leave");
        goTo(rival, 501, 500);
        TestServer.said(rival);
        TestServer.ticks(server, 20 * 125);
        assertTrue(TestServer.said(rival).contains("Rival prend le contrôle du KOTH !"));
    }

    @Test
    void endsWithoutWinnerAfterHalfAnHour() {
        TestServer.said(admin);
        // 30 × 60 × 20 = 36 000 ticks make half an hour, and 40 more ticks let the end be seen,
        // with no player in the zone.
        TestServer.ticks(server, 30 * 60 * 20 + 40);
        assertTrue(TestServer.said(admin).contains("Le KOTH se termine sans vainqueur."));
    }
}
