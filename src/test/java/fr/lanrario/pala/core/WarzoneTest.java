/*
 * Tests the warzone capture area, which an op admin sets at 1000.5, 64, 1000.5 in start and which
 * both tests share. The member helper joins a player, gives them a faction and places them on the
 * ground at a chosen x along z 1000.5. Capture needs a single faction on the ground. With two
 * grounded factions nothing is captured, but once the rival leaves the ground the other faction
 * takes the zone and is later paid in bank money and obsidian. The second test checks that only a
 * death inside the warzone delays the /warzone return.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Warzone : capture par une seule faction au sol, gains, attente après une mort. */
class WarzoneTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        // Turned off so the test players, which report no client version, are not refused.
        PalaConfig.get().requireSameClientVersion = false;
        ServerPlayer admin = TestServer.join(server, "Admin");
        server.getPlayerList().op(admin.getUUID());
        admin.teleportTo(1000.5, 64, 1000.5);
        TestServer.command(admin, "pala setwarzone");
        admin.teleportTo(0.5, 64, 0.5);
    }

    static ServerPlayer member(String name, String faction, double x) {
        ServerPlayer p = TestServer.join(server, name);
        TestServer.faction(p, faction);
        p.teleportTo(x, 64, 1000.5);
        // Set on the ground explicitly, since a player in the air does not contest the zone.
        p.setOnGround(true);
        return p;
    }

    @Test
    void aLoneFactionOnTheGroundCapturesTheZoneThenEarns() {
        ServerPlayer a = member("Conquerant", "Conquete", 1002.5);
        ServerPlayer b = member("Rival", "Rivaux", 998.5);
        PalaFactions.Faction f = PalaFactions.get().byName("Conquete");
        TestServer.said(a);
        // 120 seconds at 20 ticks each; with two factions on the ground, no capture message
        // appears.
        TestServer.ticks(server, 20 * 120); // deux factions au sol : rien ne bouge
        assertFalse(TestServer.said(a).contains("contrôle la zone"));
        b.setOnGround(false); // en vol, le rival ne conteste plus
        // 100 seconds with the rival in the air are enough for the capture.
        TestServer.ticks(server, 20 * 100);
        assertTrue(TestServer.said(a).contains("[Warzone] Conquete contrôle la zone de capture !"));
        TestServer.ticks(server, 20 * 60);
        // 60 more seconds pay 50 into the bank and 64 obsidian, and only to the capturing player.
        assertEquals(50, f.bank, 1e-9);
        assertEquals(64, a.getInventory().countItem(Items.OBSIDIAN));
        assertEquals(0, b.getInventory().countItem(Items.OBSIDIAN));
        assertTrue(TestServer.said(a).contains("64 obsidiennes, +50 $ en banque."));
    }

    @Test
    void onlyADeathInsideTheWarzoneDelaysTheReturn() {
        ServerPlayer p = member("Tombe", "Tombes", 1050.5);
        p.kill(p.level());
        TestServer.said(p);
        TestServer.command(p, "warzone");
        // The wait is printed in seconds and must read between 170 and 189.
        assertTrue(TestServer.said(p).matches("(?s).*Mort en warzone : retour possible dans 1[78]\\d s\\..*"));
        // x 1200.5 is outside the warzone, so this death adds no delay.
        ServerPlayer outside = member("Dehors", "Dehors", 1200.5);
        outside.kill(outside.level());
        TestServer.said(outside);
        TestServer.command(outside, "warzone");
        assertFalse(TestServer.said(outside).contains("Mort en warzone"));
        server.getPlayerList().remove(outside); // hors de la zone de capture de l'autre test
    }
}
