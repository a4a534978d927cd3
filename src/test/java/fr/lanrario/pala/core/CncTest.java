/*
 * Runs against PostgreSQL and checks the CNC mode. While the database setting is off, /cnc only
 * answers with status messages. Switching it on disconnects players who said they are minors or
 * have not answered the age question, and keeps adults. An adult can then accept CNC for the
 * current session only. The scenario is a single test because each step relies on the state left
 * by the one before.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Mode CNC : activé par le réglage en base pala-cnc.enabled, il renvoie les non-majeurs ; chacun l'accepte par /cnc. */
class CncTest {
    /**
     * The process id keeps this schema apart from other runs that share the database; stop() drops
     * it.
     */
    static final String SCHEMA = "pala_cnc_" + ProcessHandle.current().pid();
    static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        // Without PALA_TEST_PG_URL the class is skipped rather than failed.
        Assumptions.assumeTrue(Core.PG_URL != null, "PALA_TEST_PG_URL unset");
        server = Core.dbServer(SCHEMA);
    }

    @AfterAll
    static void stop() throws Exception {
        // Both guards are needed because stop still runs after a skipped start, when server is
        // null.
        if (server != null) server.stopServer();
        if (Core.PG_URL != null) Core.sql("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
    }

    @Test
    void switchedOnInBaseItSendsMinorsAwayAndAdultsMayAccept() throws Exception {
        ServerPlayer adult = TestServer.join(server, "Verifie");
        ServerPlayer minor = TestServer.join(server, "Mineur");
        ServerPlayer unsure = TestServer.join(server, "Nouveau");
        TestServer.command(adult, "pala-age yes");
        TestServer.command(minor, "pala-age no");
        // Nouveau never answered the age question, so /cnc asks for that answer first.
        TestServer.command(unsure, "cnc");
        assertTrue(TestServer.said(unsure).contains("Réponds d'abord à la question d'âge."));
        TestServer.command(adult, "cnc accept");
        assertTrue(TestServer.said(adult).contains("Le mode CNC n'est pas actif sur ce serveur."));
        // Core.setting writes the row, then ticks the server up to 400 times with 25 ms pauses
        // (ten seconds) until PalaCnc.isEnabled is true.
        Core.setting(server, SCHEMA, "pala-cnc", "enabled", "true", PalaCnc::isEnabled);
        // Once the mode is on, a player with no age answer is sent away like a minor.
        assertTrue(minor.connection.isDisconnected() && unsure.connection.isDisconnected());
        assertTrue(minor.connection.disconnectReason.getString().contains("Ce serveur est en mode 18+ (CNC)."));
        assertFalse(adult.connection.isDisconnected());
        assertTrue(TestServer.said(adult).contains("Mode CNC actif : serveur 18+"));
        // The earlier no is remembered: joining again under the same name is refused at once.
        assertTrue(TestServer.join(server, "Mineur").connection.isDisconnected());
        TestServer.command(adult, "cnc accept");
        assertTrue(TestServer.said(adult).contains("CNC accepté : prompts et délais sautés pour toi cette session."));
        TestServer.command(adult, "cnc");
        assertTrue(TestServer.said(adult).contains("CNC accepté pour cette session."));
        // L'accord ne survit pas à la déconnexion.
        server.getPlayerList().remove(adult);
        adult = TestServer.join(server, "Verifie");
        TestServer.command(adult, "cnc");
        assertTrue(TestServer.said(adult).contains("CNC non accepté"));
        TestServer.command(adult, "cnc off");
        assertTrue(TestServer.said(adult).contains("Tu n'avais pas accepté le CNC."));
        // Turning the setting off is announced to the players still online.
        Core.setting(server, SCHEMA, "pala-cnc", "enabled", "false", () -> !PalaCnc.isEnabled());
        assertTrue(TestServer.said(adult).contains("Mode CNC désactivé."));
    }
}
