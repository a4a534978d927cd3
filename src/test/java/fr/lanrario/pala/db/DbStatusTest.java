/*
 * Runs only when PALA_TEST_PG_URL is set. It creates a schema named after the process id and
 * writes config/pala-db.properties so the test profile points at that schema, then starts the
 * server. An op of level 4 runs /pala db status; the test checks the storage line and the schema
 * version, then waits for the row counts that arrive later with "connexion OK". stop shuts the
 * server down and drops the schema with CASCADE, so the tables the server made go with it.
 */
package fr.lanrario.pala.db;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /pala db status: with config/pala-db.properties the server keeps its data in PostgreSQL and says so. */
class DbStatusTest {
    static final String URL = System.getenv("PALA_TEST_PG_URL");
    static final String USER = System.getenv("PALA_TEST_PG_USER");
    static final String PASSWORD = System.getenv("PALA_TEST_PG_PASSWORD");
    /** A schema of its own, dropped at the end, so the database is left as found. */
    static final String SCHEMA = "pala_db_status_" + ProcessHandle.current().pid();
    static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        // A failed assumption skips the class rather than failing it; JUnit still runs the
        // AfterAll method, hence the null checks there.
        Assumptions.assumeTrue(URL != null, "PALA_TEST_PG_URL unset");
        sql("CREATE SCHEMA " + SCHEMA);
        Path dir = TestServer.gameDir();
        // currentSchema in the PostgreSQL JDBC URL makes the server's tables land in this schema
        // and not in the default one.
        Files.writeString(dir.resolve("config/pala-db.properties"), "profile=test\ntest.url=" + URL + "?currentSchema="
                + SCHEMA + "\ntest.user=" + USER + "\ntest.password=" + PASSWORD + "\n");
        server = TestServer.start(dir);
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) server.stopServer();
        if (URL != null) sql("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
    }

    @Test
    void statusShowsPostgresAndCountsTheRowsInBase() throws Exception {
        ServerPlayer p = TestServer.join(server, "Gerant");
        server.getPlayerList().op(p.getUUID(), 4);
        // Called once before the command, so the next said holds only the command's reply.
        said(p);
        command(p, "pala db status");
        String status = said(p);
        assertTrue(status.contains("Stockage : PostgreSQL, profil test, base " + URL), status);
        assertTrue(status.contains("schéma v" + PalaDbSchema.VERSION), status);
        // Le test de connexion répond depuis son propre fil, renvoyé sur le fil du serveur.
        String rows = "";
        // Ticks the server every 25 ms, at most 400 times (about 10 s), and collects every message
        // until the reply containing "connexion OK" has come through.
        for (int i = 0; i < 400 && !rows.contains("connexion OK"); i++) {
            Thread.sleep(25);
            server.tickServer();
            rows += said(p);
        }
        assertTrue(rows.matches("(?s).*En base : pala_setting \\d+ ligne\\(s\\), pala_data \\d+ ligne\\(s\\), "
                + "pala_blob \\d+ ligne\\(s\\) \\(connexion OK\\).*"), rows);
    }

    private static void sql(String statement) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = c.createStatement()) {
            st.execute(statement);
        }
    }
}
