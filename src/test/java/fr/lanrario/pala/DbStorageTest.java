/*
 * Runs the mod's test server against PostgreSQL in a schema made for this JVM, after seeding the
 * JSON-mode config files and a pending write, then checks the results through direct SQL and
 * player commands. start must run first: it sets every static field, and it aborts the whole class
 * through the assumption when PALA_TEST_PG_URL is unset or blank. All tests share one server, one
 * operator and one schema. Writes to the base are deferred, so waitFor ticks the server between
 * polls. stop stops the server and drops the schema with CASCADE.
 */
package fr.lanrario.pala;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Stockage PostgreSQL (PALA_TEST_PG_*) : import des fichiers au premier démarrage, écritures
 * différées, réglages à chaud, /pala db export et /pala db import. Tout vit dans un schéma
 * propre à la classe, supprimé à la fin.
 */
class DbStorageTest {
    /**
     * The process id keeps concurrent runs on one database apart; pid 4242 gives tsrv_4242.
     */
    static final String SCHEMA = "tsrv_" + ProcessHandle.current().pid();
    static String url;
    static Path dir;
    static MinecraftServer server;
    static ServerPlayer owner;

    @BeforeAll
    static void start() throws Exception {
        String base = System.getenv("PALA_TEST_PG_URL");
        Assumptions.assumeTrue(base != null && !base.isBlank(), "PALA_TEST_PG_URL absent");
        // The schema is created on the bare URL, before the schema-bound url exists.
        sql("CREATE SCHEMA " + SCHEMA, base);
        url = base + (base.contains("?") ? "&" : "?") + "currentSchema=" + SCHEMA;
        dir = TestServer.gameDir();
        // The url and user keys carry the profile prefix, and password does not; an unset variable
        // is written as the text null by string concatenation.
        Files.writeString(dir.resolve("config/pala-db.properties"), "profile=test\ntest.url=" + url
                + "\ntest.user=" + System.getenv("PALA_TEST_PG_USER") + "\npassword=" + System.getenv("PALA_TEST_PG_PASSWORD") + "\n");
        // Les fichiers du mode JSON, à reprendre au premier démarrage en base.
        Files.writeString(dir.resolve("config/pala-spigot.yml"), "plugin_prefix: \"[Base] \"\n");
        Files.createDirectories(dir.resolve("config/pala-spigot"));
        Files.writeString(dir.resolve("config/pala-spigot/warps.json"),
                "{\"ancien\": {\"world\": \"minecraft:overworld\", \"x\": 7, \"y\": 64, \"z\": 7, \"creator\": \"Fichier\"}}");
        // Une écriture que la base n'avait pas reçue au dernier arrêt.
        Files.writeString(dir.resolve("config/pala-db-pending.json"), "[{\"kind\": \"DATA\", \"group\": \"warps\", \"id\": \"attente\","
                + " \"json\": \"{\\\"world\\\": \\\"minecraft:overworld\\\", \\\"creator\\\": \\\"Attente\\\"}\", \"delete\": false}]");
        // The server starts only after every file is written, because the first start in base mode
        // reads them.
        server = TestServer.start(dir);
        owner = TestServer.join(server, "Proprio");
        // Only the owner is made operator, at level 4; the export test relies on a player without
        // this level being refused.
        server.getPlayerList().op(owner.getUUID(), 4);
    }

    @AfterAll
    static void stop() throws Exception {
        // The server is null when the assumption aborted start, and in that case no schema was
        // created either.
        if (server == null) return;
        server.stopServer();
        sql("DROP SCHEMA " + SCHEMA + " CASCADE", System.getenv("PALA_TEST_PG_URL"));
    }

    @Test
    void startReplaysPendingWritesThenImportsTheConfigFilesAndServesFromTheBase() throws Exception {
        // The pending file is gone once its write has been replayed; the warp "attente" checked
        // below comes from that write.
        assertFalse(Files.exists(dir.resolve("config/pala-db-pending.json")));
        assertEquals("1", sql("SELECT max(version) FROM pala_schema", url));
        // Chaque correspondance est notée, fichier présent ou non.
        assertEquals("0", sql("SELECT entries FROM pala_import WHERE name = 'data:players' AND source IS NULL", url));
        // value::text gives the JSON text form, so the expected string keeps its quotes.
        assertEquals("\"[Base] \"", sql("SELECT value::text FROM pala_setting WHERE file = 'pala-spigot.yml' AND key = 'plugin_prefix'", url));
        ServerPlayer p = TestServer.join(server, "Lecteur");
        TestServer.command(p, "warp info ancien");
        String said = TestServer.said(p);
        assertTrue(said.contains("Créateur : Fichier"), said);
        TestServer.command(p, "warp info attente");
        assertTrue(TestServer.said(p).contains("Créateur : Attente"));
    }

    @Test
    void changesAreWrittenBehindToTheBase() throws Exception {
        owner.teleportTo(server.overworld(), 33.5, 64, 33.5, java.util.Set.of(), 0F, 0F, true);
        TestServer.command(owner, "warp create neuf");
        // The row appears only after some ticks because the write is deferred; 33.5 is the x set
        // by the teleport above.
        waitFor(() -> "33.5".equals(sql("SELECT data->>'x' FROM pala_data WHERE store = 'warps' AND id = 'neuf'", url)));
        TestServer.command(owner, "warp delete neuf");
        waitFor(() -> sql("SELECT id FROM pala_data WHERE store = 'warps' AND id = 'neuf'", url) == null);
        // Le sac à dos va dans les données binaires.
        TestServer.command(owner, "backpack");
        ((net.minecraft.world.inventory.ChestMenu) owner.containerMenu).getContainer()
                .setItem(0, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIAMOND));
        // Closing the menu is what saves the backpack, whose data then goes to pala_blob.
        owner.connection.handleContainerClose();
        waitFor(() -> sql("SELECT id FROM pala_blob WHERE store = 'backpacks' AND id = '" + owner.getUUID() + "'", url) != null);
    }

    @Test
    void aSettingChangedInTheBaseAppliesWithoutRestart() throws Exception {
        // The setting is written straight into the table, not through the mod, so the command
        // vanishing shows that it was picked up at runtime.
        sql("INSERT INTO pala_setting (file, key, value) VALUES ('pala-spigot.yml', 'commands', '{\"vision\": {\"enabled\": false}}')"
                + " ON CONFLICT (file, key) DO UPDATE SET value = EXCLUDED.value", url);
        ServerPlayer p = TestServer.join(server, "Chaud");
        // Each poll retypes the command, because said drains the lines received so far.
        waitFor(() -> {
            TestServer.command(p, "vision give");
            return TestServer.said(p).contains("Unknown command");
        });
        sql("DELETE FROM pala_setting WHERE file = 'pala-spigot.yml' AND key = 'commands'", url);
        waitFor(() -> {
            TestServer.command(p, "vision give");
            return TestServer.said(p).contains("Vision nocturne activée !");
        });
    }

    @Test
    void exportWritesTheBaseAsConfigFilesInsideTheGameFolder() throws Exception {
        // This call discards the earlier replies, so the checks below see only what this test's
        // commands produce.
        TestServer.said(owner);
        // The target climbs out of the game folder, so the export must be refused.
        TestServer.command(owner, "pala db export ../ailleurs");
        assertTrue(TestServer.said(owner).contains("Dossier refusé"));
        TestServer.command(owner, "pala db export export");
        waitFor(() -> TestServer.said(owner).contains("Export terminé"));
        assertTrue(Files.readString(dir.resolve("export/pala-spigot.yml")).contains("plugin_prefix:"));
        assertTrue(Files.readString(dir.resolve("export/pala-spigot/warps.json")).contains("\"ancien\""));
        ServerPlayer guest = TestServer.join(server, "Curieux");
        TestServer.command(guest, "pala db export export2");
        // The guest is not an operator, so no export folder may appear.
        assertFalse(Files.exists(dir.resolve("export2")));
    }

    @Test
    void importCopiesTheFilesOverTheBaseOrLeavesItUnchangedOnABadFile() throws Exception {
        Path warps = dir.resolve("config/pala-spigot/warps.json");
        // A new warp entry is inserted ahead of "ancien" by editing the file's text.
        Files.writeString(warps, Files.readString(warps).replace("{\"ancien\"",
                "{\"importe\": {\"world\": \"minecraft:overworld\", \"creator\": \"Import\"}, \"ancien\""));
        Path market = dir.resolve("config/pala-market.json");
        // One unreadable file must make the whole import fail; the check below proves the warp
        // added above did not reach the base.
        Files.writeString(market, "{ pas du json");
        TestServer.said(owner);
        TestServer.command(owner, "pala db import");
        assertTrue(TestServer.said(owner).contains("Import impossible, base inchangée"));
        assertEquals(null, sql("SELECT id FROM pala_data WHERE store = 'warps' AND id = 'importe'", url));
        Files.delete(market);
        // With the bad file removed, the same import goes through.
        TestServer.command(owner, "pala db import");
        assertTrue(TestServer.said(owner).contains("Importé :"));
        assertEquals("importe", sql("SELECT id FROM pala_data WHERE store = 'warps' AND id = 'importe'", url));
        TestServer.command(owner, "warp info importe");
        assertTrue(TestServer.said(owner).contains("Créateur : Import"));
    }

    /** Attend jusqu'à 15 s que la condition tienne, le serveur tournant entre deux essais. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 300 tries with a 50 ms sleep each give about 15 s, plus the tick time.
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) return;
            server.tickServer();
            Thread.sleep(50);
        }
        // This last check lets a condition that became true on the final tick still pass;
        // otherwise the failure reports the timeout message.
        assertTrue(condition.getAsBoolean(), "délai dépassé");
    }

    /** Exécute la requête ; renvoie la première colonne de la première ligne, ou null. */
    static String sql(String query, String on) {
        try (Connection c = DriverManager.getConnection(on, System.getenv("PALA_TEST_PG_USER"), System.getenv("PALA_TEST_PG_PASSWORD"));
             Statement st = c.createStatement()) {
            // execute returns false for statements without a result set, such as CREATE, INSERT or
            // DELETE, and these give null.
            if (!st.execute(query)) return null;
            try (ResultSet rs = st.getResultSet()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (java.sql.SQLException e) {
            // SQL errors are rethrown unchecked so that the helper can be called inside waitFor's
            // BooleanSupplier lambdas.
            throw new IllegalStateException(e);
        }
    }
}
