/*
 * Exercises custom faction grades. The chief creates a grade, toggles permissions on it and
 * assigns it to a member, and the member's right to withdraw from the bank then follows that
 * grade. Both tests share one faction whose bank is filled once with 1000.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaFactions;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /f grade list|create|perm|set: a grade's permissions decide what a member may do. */
class FactionGradesTest {
    static MinecraftServer server;
    static ServerPlayer chef;
    static ServerPlayer member;
    static PalaFactions.Faction f;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        chef = join(server, "Gradeur");
        member = join(server, "Grade");
        f = TestServer.faction(chef, "Hierarchie", member);
        f.bank = 1000;
    }

    @Test
    void gradeWithBankLetsAMemberWithdraw() {
        command(chef, "f grade create Caissier");
        // Grade names are stored in lower case, so "Caissier" becomes caissier and the later
        // "CAISSIER" still finds it; a new grade starts with build only.
        assertTrue(said(chef).contains("Grade caissier créé (permission : build)."));
        command(chef, "f grade perm caissier bank");
        assertTrue(said(chef).contains("Grade caissier : bank activée."));
        command(chef, "f grade set Grade CAISSIER");
        assertTrue(said(chef).contains("Grade a maintenant le grade caissier."));
        command(member, "f withdraw 10");
        assertTrue(said(member).contains("Retrait de 10.00 $"));
        command(chef, "f grade list");
        assertTrue(said(chef).contains("caissier : build, bank"));
        // Running perm with the same grade and permission a second time turns it off again, so the
        // next withdrawal is refused.
        command(chef, "f grade perm caissier bank");
        assertTrue(said(chef).contains("Grade caissier : bank retirée."));
        command(member, "f withdraw 10");
        assertTrue(said(member).contains("Retrait réservé"));
    }

    @Test
    void gradeRefusals() {
        command(member, "f grade list");
        assertTrue(said(member).contains("Chef ou co-chef d'une faction requis."));
        command(chef, "f grade create soldat");
        // An unknown grade and an unknown permission both get the same reply.
        command(chef, "f grade perm inconnu bank");
        assertTrue(said(chef).contains("Grade inconnu ou permission invalide (build, bank, invite, kick, claim, sethome)."));
        command(chef, "f grade perm soldat voler");
        assertTrue(said(chef).contains("Grade inconnu ou permission invalide"));
        command(chef, "f grade set Personne soldat");
        assertTrue(said(chef).contains("Grade ou membre inconnu."));
        // Dehors is online but not a member, so naming them fails the same way as a name nobody
        // has.
        ServerPlayer outsider = join(server, "Dehors");
        command(chef, "f grade set Dehors soldat");
        assertTrue(said(chef).contains("Grade ou membre inconnu."));
    }
}
