/*
 * Checks persistence in the core. JSON files are written in a fresh temporary directory before
 * start, and the server loads them. Changes reach disk within 100 ticks, and all data is written
 * when the server stops. Market listings older than the expiry age are returned to sellers who are
 * online and flagged expired for those who are not.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le cœur : chargement des données au démarrage, sauvegarde toutes les 100 ticks et à l'arrêt, fin des annonces du marché. */
class CorePersistenceTest {
    static Path dir;
    static MinecraftServer server;
    /**
     * The UUID an offline-mode server gives to a player named Veteran, so the stored data matches
     * that player when he joins.
     */
    static final String VETERAN = java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Veteran".getBytes()).toString();
    /**
     * A seller who never joins.
     */
    static final String ABSENT = "99999999-0000-0000-0000-000000000001";

    @BeforeAll
    static void start() throws Exception {
        dir = Files.createTempDirectory("pala-core");
        Path config = Files.createDirectories(dir.resolve("config"));
        Files.writeString(config.resolve("pala-players.json"), "{\"" + VETERAN + "\":{\"money\":42.5,\"name\":\"Veteran\"}}");
        Files.writeString(config.resolve("pala-factions.json"), "{\"anciens\":{\"name\":\"Anciens\",\"owner\":\"" + VETERAN
                + "\",\"members\":[\"" + VETERAN + "\"],\"elo\":1234}}");
        // Eight days before now, at 86,400,000 ms per day; used as the creation time of listings 1
        // and 2.
        long old = System.currentTimeMillis() - 8 * 86_400_000L;
        // Listing 1 belongs to Veteran and listing 2 to the absent seller, both old; listing 3 has
        // no createdAt.
        Files.writeString(config.resolve("pala-market.json"), "{\"1\":{\"id\":1,\"sellerUuid\":\"" + VETERAN + "\",\"itemId\":\"minecraft:diamond\","
                + "\"count\":3,\"price\":10,\"createdAt\":" + old + "},\"2\":{\"id\":2,\"sellerUuid\":\"" + ABSENT
                + "\",\"itemId\":\"minecraft:diamond\",\"count\":1,\"price\":10,\"createdAt\":" + old + "},"
                + "\"3\":{\"id\":3,\"sellerUuid\":\"" + ABSENT + "\",\"itemId\":\"minecraft:coal\",\"count\":1,\"price\":1}}");
        server = Main.startServer(dir);
    }

    @Test
    void storedPlayersAndFactionsAreLoaded() {
        ServerPlayer p = TestServer.join(server, "Veteran");
        TestServer.command(p, "money");
        // The stored 42.5 is shown with two decimals.
        assertTrue(TestServer.said(p).contains("Solde : 42.50"));
        assertEquals(1234, PalaFactions.get().byMember(VETERAN).elo);
    }

    @Test
    void changesAreWrittenWithinHundredTicksAndEverythingOnStop() throws Exception {
        ServerPlayer p = TestServer.join(server, "Nouveau");
        TestServer.command(p, "gender male");
        TestServer.ticks(server, 100);
        assertTrue(Files.readString(dir.resolve("config/pala-players.json")).contains("\"male\""));
        // The faction object is changed directly, outside any command, and the text is still found
        // in the file after the server stops.
        PalaFactions.get().byName("Anciens").description = "sans marquer";
        server.stopServer();
        assertTrue(Files.readString(dir.resolve("config/pala-factions.json")).contains("sans marquer"));
    }

    @Test
    void oldListingsGoBackToOnlineSellersAndAreMarkedForOthers() {
        ServerPlayer p = TestServer.join(server, "Veteran");
        // The wait gives the server time to handle the old listings.
        TestServer.ticks(server, 100);
        assertTrue(TestServer.said(p).contains("Annonce #1 expiree, objets rendus."));
        assertEquals(3, p.getInventory().countItem(Items.DIAMOND));
        // Listing 1 is gone and its 3 diamonds were given back. Listing 2 stays, flagged for its
        // absent seller. Listing 3, which has no date, is untouched.
        assertTrue(PalaMarket.get().byId(1) == null);
        assertTrue(PalaMarket.get().byId(2).expired);
        assertFalse(PalaMarket.get().byId(3).expired);
    }
}
