/*
 * Checks the faction home: only the chief or a co-chief may set it, it records the dimension along
 * with the position, and any member's /f home then brings them there. A player without a faction
 * is refused.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /f sethome and /f home. */
class FactionHomeTest {
    static MinecraftServer server;
    static ServerPlayer chef;
    static ServerPlayer member;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        chef = join(server, "Batisseur");
        member = join(server, "Habitant");
        TestServer.faction(chef, "Foyer", member);
    }

    @Test
    void membersReachTheHomeSetByTheChief() {
        command(member, "f home");
        assertTrue(said(member).contains("Aucun home defini (/f sethome)."));
        command(member, "f sethome");
        assertTrue(said(member).contains("Chef ou co-chef requis."));
        // The chief is made operator before /nether; unlike in the dimension tests, no mineur
        // level is set for this player.
        server.getPlayerList().op(chef.getUUID(), 4);
        command(chef, "nether");
        chef.teleportTo(40.5, 70, -12.5);
        command(chef, "f sethome");
        assertTrue(said(chef).contains("Home defini."));
        command(member, "f home");
        // The member starts in the overworld, so landing in the nether shows that the home kept
        // its dimension as well as its coordinates.
        assertEquals(Level.NETHER, member.level().dimension());
        assertEquals(new Vec3(40.5, 70, -12.5), member.position());
    }

    @Test
    void homeRefusedWithoutAFaction() {
        ServerPlayer loner = join(server, "Errant");
        command(loner, "f home");
        assertTrue(said(loner).contains("Vous n'etes dans aucune faction."));
    }
}
