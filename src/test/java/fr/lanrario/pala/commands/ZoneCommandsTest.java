/*
 * Tests the zone commands. A zone is a config string made of a dimension id followed by x, y and
 * z, separated by colons. /minage moves the player there, while /farmland reports an empty,
 * malformed or unknown-dimension setting, and /warzone reports an empty one. One player is joined
 * once and shared, and each test sets the config value it needs before using it.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaConfig;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /minage, /farmland: teleport to a zone of the config; /warzone before it is set. */
class ZoneCommandsTest {
    static MinecraftServer server;
    static ServerPlayer p;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        p = join(server, "Explorateur");
    }

    @Test
    void minageTeleportsToTheConfiguredZone() {
        // This string breaks down as dimension minecraft:the_nether, x 10, y 40 and z -35.
        PalaConfig.get().miningZone = "minecraft:the_nether:10:40:-35";
        command(p, "minage");
        assertEquals(Level.NETHER, p.level().dimension());
        // The player lands at the block centre, one block up: 10 + 0.5 = 10.5, 40 + 1 = 41, and
        // -35 + 0.5 = -34.5.
        assertEquals(new Vec3(10.5, 41, -34.5), p.position());
    }

    @Test
    void zoneRefusedWhenUnsetCorruptedOrUnknown() {
        // An empty value means the zone is not configured.
        PalaConfig.get().farmlandZone = "";
        command(p, "farmland");
        assertTrue(said(p).contains("Zone Farmland non configuree"));
        // Only x and y follow the dimension, so the value is reported as corrupted.
        PalaConfig.get().farmlandZone = "minecraft:overworld:1:2";
        command(p, "farmland");
        assertTrue(said(p).contains("Zone Farmland corrompue."));
        // The string is well formed, but no dimension exists with that id.
        PalaConfig.get().farmlandZone = "pala:nulle_part:1:2:3";
        command(p, "farmland");
        assertTrue(said(p).contains("Dimension inconnue."));
    }

    @Test
    void warzoneRefusedUntilSet() {
        PalaConfig.get().warzone = "";
        command(p, "warzone");
        assertTrue(said(p).contains("La warzone n'est pas encore définie."));
    }
}
