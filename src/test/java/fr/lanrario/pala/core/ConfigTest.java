/*
 * Checks how config/pala.json is read, in four tests that run in a fixed order and share one file,
 * server and config state. An old version 5 file is migrated to version 7, completed with its
 * missing keys and rewritten. /pala reload applies the file and sends combat rules to clients, for
 * ops only. A file with no version gets the default job tables. A file that is not JSON changes
 * nothing.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.network.CombatRulesPayload;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;

/** config/pala.json : lu au démarrage (migrations, clés manquantes rajoutées), relu par /pala reload. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigTest {
    static Path file;
    static MinecraftServer server;
    /**
     * Opped in start so that it can run /pala reload.
     */
    static ServerPlayer admin;

    @BeforeAll
    static void start() throws Exception {
        // The file is written before the server starts, so startup reads the old version.
        Path dir = TestServer.gameDir();
        file = dir.resolve("config/pala.json");
        // Une config v5 écrite à la main : 4 homes, un AFK à 20 min, une table de sticks réduite.
        Files.writeString(file, "{\"configVersion\":5,\"maxHomesBase\":4,\"afkKickMinutes\":20,"
                + "\"stickCooldowns\":{\"heal_stick\":99},\"furnaceSmelts\":{\"minecraft:sand\":\"minecraft:stone\"}}");
        server = TestServer.start(dir);
        admin = TestServer.join(server, "Admin");
        server.getPlayerList().op(admin.getUUID());
    }

    /**
     * Parses the file as it stands on disk at the moment of the call, after any rewrite by the
     * server.
     */
    static JsonObject onDisk() throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    @Order(1)
    void anOldFileIsMigratedCompletedAndRewritten() throws Exception {
        PalaConfig c = PalaConfig.get();
        assertEquals(7, c.configVersion);
        // The migration replaced the file's 4 with 10, while afkKickMinutes keeps the 20 from the
        // file.
        assertEquals(10, c.maxHomesBase);
        assertEquals(20, c.afkKickMinutes);
        assertEquals(99, c.stickCooldowns.get("heal_stick"));
        // The file's stick table is kept exactly as given, whereas the furnace table keeps the
        // sand entry and also gains other entries.
        assertEquals(1, c.stickCooldowns.size());
        assertEquals("minecraft:stone", c.furnaceSmelts.get("minecraft:sand"));
        assertTrue(c.furnaceSmelts.size() > 1);
        JsonObject disk = onDisk();
        assertEquals(7, disk.get("configVersion").getAsInt());
        assertTrue(disk.has("itemStackMax") && disk.has("compactExcluded"));
        assertEquals(20, disk.get("afkKickMinutes").getAsInt());
    }

    @Test
    @Order(2)
    void reloadAppliesTheFileAndPushesCombatRules() throws Exception {
        JsonObject disk = onDisk();
        disk.addProperty("serverName", "Nouveau Monde");
        disk.addProperty("oldCombatKnockback", false);
        Files.writeString(file, disk.toString());
        // Cleared so that the payload check sees only what the reload sent.
        admin.connection.sentPackets.clear();
        TestServer.command(admin, "pala reload");
        assertTrue(Core.payloads(admin, CombatRulesPayload.class).stream().anyMatch(r -> !r.knockback()));
        assertTrue(TestServer.said(admin).contains("Config rechargee"));
        TestServer.command(admin, "serv");
        assertTrue(TestServer.said(admin).contains("Serveur : Nouveau Monde"));
        ServerPlayer p = TestServer.join(server, "Simple");
        // A player who is not op does not get a reload.
        TestServer.command(p, "pala reload");
        assertFalse(TestServer.said(p).contains("Config rechargee"));
        // A current file without the vein miner keys is rewritten with them.
        JsonObject noVein = onDisk();
        for (String k : new String[] {"veinMinerEnabled", "veinMinerMaxBlocks", "veinMinerMinLevel", "veinMinerOres"}) noVein.remove(k);
        Files.writeString(file, noVein.toString());
        TestServer.command(admin, "pala reload");
        assertTrue(onDisk().has("veinMinerMaxBlocks"));
    }

    @Test
    @Order(3)
    void aFileWithoutVersionGetsTheDefaultJobTables() throws Exception {
        // With no configVersion the job values in the file are not kept: minerXp ends with more
        // than its one entry, xpBase is 100 instead of 1, and the stick table grows as well.
        Files.writeString(file, "{\"minerXp\":{\"minecraft:stone\":500.0},\"xpBase\":1.0,\"stickCooldowns\":{\"heal_stick\":1}}");
        TestServer.command(admin, "pala reload");
        PalaConfig c = PalaConfig.get();
        assertTrue(c.minerXp.size() > 1);
        assertEquals(100.0, c.xpBase, 1e-9);
        assertTrue(c.stickCooldowns.size() > 1);
        assertEquals(7, onDisk().get("configVersion").getAsInt());
    }

    @Test
    @Order(4)
    void anUnreadableFileKeepsTheValuesAndIsLeftAsItIs() throws Exception {
        Files.writeString(file, "{ pas du json");
        TestServer.command(admin, "pala reload");
        // serverName still holds the value set by the order 2 test, and the broken file is not
        // overwritten.
        assertEquals("Nouveau Monde", PalaConfig.get().serverName);
        assertEquals("{ pas du json", Files.readString(file));
    }
}
