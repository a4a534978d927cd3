/*
 * Checks combat tagging on a plain test server. A hit between two players tags both of them. A
 * tagged player who is not staff gets most commands refused, though /msg still works. The
 * remaining combat time reaches the client through TimersPayload, and death removes the tag from
 * the victim only. Staff and fights with mobs are exempt. The file also checks /f enemy, truce and
 * neutral, which store a relation in the faction's relations map under the other faction's
 * lower-case name.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.network.TimersPayload;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Combat : un coup entre joueurs marque les deux 15 s (horloge murale ; la fin de la marque n'est pas attendue ici),
 * et /f truce|neutral|enemy.
 */
class CombatTagTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void aHitTagsBothAndBlocksCommandsButMessages() {
        ServerPlayer a = TestServer.join(server, "Boxeur");
        ServerPlayer b = TestServer.join(server, "Cible");
        a.connection.handleAttack(b);
        assertTrue(PalaCombat.inCombat(a) && PalaCombat.inCombat(b));
        // Read and dropped so that the next read holds only the reply to /money.
        TestServer.said(b);
        TestServer.command(b, "money");
        String said = TestServer.said(b);
        assertTrue(said.contains("Commande indisponible en combat (15 s)."), said);
        // The refused command printed no balance line.
        assertFalse(said.contains("Solde"));
        TestServer.command(b, "msg Boxeur pitie");
        assertTrue(TestServer.said(a).contains("pitie"));
        // Le HUD reçoit le temps de combat restant.
        TestServer.ticks(server, 20);
        // Only the most recent payload counts; just after the hit its combat value must be above 0
        // and at most 15 seconds.
        TimersPayload last = Core.payloads(b, TimersPayload.class).get(Core.payloads(b, TimersPayload.class).size() - 1);
        assertTrue(last.combat() > 0 && last.combat() <= 15);
        // La mort met fin au combat.
        b.kill(b.level());
        // Only the killed player leaves combat; the attacker keeps its tag.
        assertFalse(PalaCombat.inCombat(b));
        assertTrue(PalaCombat.inCombat(a));
    }

    @Test
    void staffCommandsAndMobHitsAreNotBlocked() {
        ServerPlayer staff = TestServer.join(server, "Modo");
        ServerPlayer other = TestServer.join(server, "Joueur");
        // Once opped, staff is exempt from the block, so /money still prints the balance after the
        // hit.
        server.getPlayerList().op(staff.getUUID());
        other.connection.handleAttack(staff);
        TestServer.said(staff);
        TestServer.command(staff, "money");
        assertTrue(TestServer.said(staff).contains("Solde"));
        ServerPlayer calm = TestServer.join(server, "Calme");
        var zombie = net.minecraft.world.entity.EntityTypes.ZOMBIE.spawn(calm.level(), calm.blockPosition(),
                net.minecraft.world.entity.EntitySpawnReason.EVENT);
        // Neither taking damage from a zombie nor hitting one tags the player.
        calm.hurtServer(calm.level(), calm.damageSources().mobAttack(zombie), 2);
        calm.connection.handleAttack(zombie);
        assertFalse(PalaCombat.inCombat(calm));
    }

    @Test
    void officersSetRelationsWithOtherFactions() {
        ServerPlayer chief = TestServer.join(server, "Chef");
        ServerPlayer member = TestServer.join(server, "Soldat");
        ServerPlayer rival = TestServer.join(server, "Rival");
        PalaFactions.Faction own = TestServer.faction(chief, "Rouges", member);
        TestServer.faction(rival, "Bleus");
        TestServer.said(chief);
        // The lower-case name finds the faction, and the relation is stored under bleus whatever
        // case is typed.
        TestServer.command(chief, "f enemy bleus");
        assertTrue(TestServer.said(chief).contains("Relation avec Bleus : ennemie."));
        assertEquals("enemy", own.relations.get("bleus"));
        TestServer.command(chief, "f truce Bleus");
        assertEquals("truce", own.relations.get("bleus"));
        TestServer.command(chief, "f neutral Bleus");
        // Neutral removes the entry instead of storing a value.
        assertNull(own.relations.get("bleus"));
        TestServer.command(member, "f enemy Bleus");
        assertTrue(TestServer.said(member).contains("Chef ou co-chef d'une faction requis."));
        TestServer.command(chief, "f enemy Verts");
        assertTrue(TestServer.said(chief).contains("Faction inconnue."));
        TestServer.command(chief, "f enemy Rouges");
        assertTrue(TestServer.said(chief).contains("Impossible avec votre propre faction."));
        // None of the refused commands left an entry behind.
        assertTrue(own.relations.isEmpty());
    }
}
