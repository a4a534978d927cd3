/*
 * Checks the player store file on a server started in a fresh temporary directory. Records read at
 * startup can be found by name while their owners are offline. A change not marked dirty is left
 * out of the periodic saves and written only at shutdown. The tests run in declared order because
 * the second one stops the server.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lanrario.pala.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Stockage des joueurs : recherche par nom des joueurs hors ligne, écriture des seules fiches marquées. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayerStoreTest {
    /**
     * UUID of the offline player written into the file before startup.
     */
    static final String OLD = "0a0b0c0d-0000-4000-8000-000000000001";
    static MinecraftServer server;
    static Path file;

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("pala-store");
        file = dir.resolve("config/pala-players.json");
        Files.createDirectories(file.getParent());
        // Une fiche au champ mal typé, placée avant, est ignorée sans perdre les suivantes.
        Files.writeString(file, "{\"0a0b0c0d-0000-4000-8000-000000000009\": {\"name\": \"Casse\", \"money\": \"beaucoup\"}, \"" + OLD + "\": {\"name\": \"Ancien\", \"money\": 1234.5, \"rank\": \"legende\", \"jobs\": null}}");
        // Started directly on this directory so that the prepared file is the one loaded.
        server = Main.startServer(dir);
    }

    /**
     * Parses the store file and returns the object kept under the player's UUID.
     */
    static JsonObject saved(ServerPlayer p) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject(p.getUUID().toString());
    }

    @Test
    @Order(1)
    void theFileReadAtStartFindsOfflinePlayersByName() {
        ServerPlayer p = TestServer.join(server, "Curieux");
        TestServer.said(p);
        TestServer.command(p, "profil Ancien");
        String profil = TestServer.said(p);
        // Money is shown with two decimals, so 1234.5 becomes 1234.50.
        assertTrue(profil.contains("[Profil de Ancien]") && profil.contains("Rang : legende")
                && profil.contains("Fortune : 1234.50 $"), profil);
        TestServer.command(p, "baltop");
        assertTrue(TestServer.said(p).contains("1. Ancien : 1234.50"));
    }

    @Test
    @Order(2)
    void anUnmarkedChangeWaitsForTheShutdownSave() throws Exception {
        ServerPlayer p = TestServer.join(server, "Epargnant");
        TestServer.ticks(server, 100); // ce que la connexion a marqué est écrit
        PalaStorage.get().data(p.getUUID()).money = 7; // sans markDirty
        TestServer.ticks(server, 100);
        // The unmarked value is still absent after further periodic saves.
        assertFalse(Files.readString(file).contains("7.0"));
        server.stopServer();
        // Stopping the server saves the record, unmarked change included.
        assertEquals(7, saved(p).get("money").getAsDouble(), 1e-9);
    }
}
