/*
 * Covers the life of a faction through chat commands: paid creation, invitation and joining,
 * leaving, kicking, chief transfer, co-chief promotion, description, disbanding, the list and
 * ranking, and the faction chat. All tests share one server and one faction registry, so each test
 * uses its own player and faction names. Several tests put member ids straight into a faction's
 * member list to skip the invite step. Checks on an outsider's chat show which messages are
 * broadcast to everyone.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaFactions;
import fr.lanrario.pala.core.PalaStorage;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /f create, info, invite, join, leave, kick, transfer, promote, demote, desc, disband, list, top, /fc. */
class FactionMembershipTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    /** The player pays the 100 ingots and creates the faction. */
    static PalaFactions.Faction found(ServerPlayer p, String name) {
        // 64 plus 36 gives exactly the 100 ingots a creation costs; byName returns null when the
        // creation was refused, as the refusal test checks.
        p.getInventory().add(new ItemStack(PalaItems.PALADIUM_INGOT, 64));
        p.getInventory().add(new ItemStack(PalaItems.PALADIUM_INGOT, 36));
        command(p, "f create " + name);
        return PalaFactions.get().byName(name);
    }

    /**
     * Faction owners and members are stored as UUID strings, so comparisons go through this form.
     */
    static String id(ServerPlayer p) {
        return p.getUUID().toString();
    }

    @Test
    void createCostsAHundredIngotsAndIsAnnounced() {
        ServerPlayer p = join(server, "Fondateur");
        ServerPlayer other = join(server, "Temoin");
        said(other);
        // 104 ingots: creation takes 100, leaving the 4 checked below.
        p.getInventory().add(new ItemStack(PalaItems.PALADIUM_INGOT, 64));
        p.getInventory().add(new ItemStack(PalaItems.PALADIUM_INGOT, 40));
        command(p, "f create Alpha");
        assertTrue(said(other).contains("Fondateur a cree la faction Alpha !"));
        assertEquals(4, p.getInventory().countItem(PalaItems.PALADIUM_INGOT));
        assertEquals(id(p), PalaFactions.get().byName("Alpha").owner);
        command(p, "f info");
        // A new faction has only its founder, 1000 elo and an empty bank.
        assertTrue(said(p).contains("[Faction Alpha] 1 membres, 1000 elo, 0 $ en banque"));
    }

    @Test
    void createRefusals() {
        ServerPlayer p = join(server, "Pauvre");
        p.getInventory().add(new ItemStack(PalaItems.PALADIUM_INGOT, 50));
        // Two letters is below the 3-16 length rule.
        command(p, "f create Be");
        assertTrue(said(p).contains("Nom invalide (3-16 caracteres, lettres/chiffres/_)."));
        command(p, "f create Beta");
        assertTrue(said(p).contains("Creation : 100 lingots de"));
        // With only 50 ingots the creation fails without taking any of them, and no faction is
        // registered.
        assertEquals(50, p.getInventory().countItem(PalaItems.PALADIUM_INGOT));
        assertNull(PalaFactions.get().byName("Beta"));
        ServerPlayer rich = join(server, "Riche");
        found(rich, "Gamma");
        // found gives Pauvre 100 more ingots, so this attempt fails only on the name: GAMMA
        // clashes with Gamma whatever the case.
        found(p, "GAMMA");
        assertTrue(said(p).contains("Ce nom est deja pris."));
        command(rich, "f create Delta");
        assertTrue(said(rich).contains("Vous etes deja dans une faction."));
    }

    @Test
    void inviteThenJoinOnce() {
        ServerPlayer chef = join(server, "Recruteur");
        ServerPlayer recrue = join(server, "Recrue");
        ServerPlayer curieux = join(server, "Curieux");
        PalaFactions.Faction f = found(chef, "Epsilon");
        command(chef, "f invite Recrue");
        assertTrue(said(recrue).contains("Recruteur vous invite dans Epsilon : /f join Epsilon"));
        command(recrue, "f join Epsilon");
        // The join message reaches a player outside the faction, so it is broadcast.
        assertTrue(said(curieux).contains("Recrue a rejoint Epsilon !"));
        assertTrue(f.members.contains(id(recrue)));
        command(recrue, "f invite Curieux");
        assertTrue(said(recrue).contains("Chef ou co-chef requis."));
        command(curieux, "f join Epsilon");
        // The invitation was for Recrue only, so Curieux has none.
        assertTrue(said(curieux).contains("Pas d'invitation pour cette faction."));
        command(curieux, "f join Nulle");
        assertTrue(said(curieux).contains("Faction inconnue."));
        command(chef, "f invite Recrue");
        assertTrue(said(chef).contains("Ce joueur est deja dans une faction."));
    }

    @Test
    void joinRefusedWhenTheFactionIsFull() {
        ServerPlayer chef = join(server, "Complet");
        ServerPlayer late = join(server, "Retardataire");
        PalaFactions.Faction f = found(chef, "Zeta");
        // Adds 19 made-up ids ending in 11 to 29, which together with the owner makes 20 members,
        // the cap quoted in the refusal.
        for (int i = 1; i < 20; i++) f.members.add("00000000-0000-0000-0000-0000000000" + (10 + i));
        command(chef, "f invite Retardataire");
        command(late, "f join Zeta");
        assertTrue(said(late).contains("Faction complète (20 membres, /f tech global)."));
        assertFalse(f.members.contains(id(late)));
    }

    @Test
    void ownerCannotLeaveButAMemberCan() {
        ServerPlayer chef = join(server, "Capitaine");
        ServerPlayer matelot = join(server, "Matelot");
        PalaFactions.Faction f = found(chef, "Eta");
        f.members.add(id(matelot));
        // The owner must disband or transfer the faction instead of leaving.
        command(chef, "f leave");
        assertTrue(said(chef).contains("Le chef doit dissoudre (/f disband) ou transferer."));
        command(matelot, "f leave");
        assertTrue(said(matelot).contains("Vous avez quitte Eta."));
        assertFalse(f.members.contains(id(matelot)));
        command(matelot, "f leave");
        assertTrue(said(matelot).contains("Vous n'etes dans aucune faction."));
    }

    @Test
    void kickTransferPromoteAndDemote() {
        ServerPlayer chef = join(server, "Patron");
        ServerPlayer vice = join(server, "Second");
        ServerPlayer vice2 = join(server, "Troisieme");
        ServerPlayer stranger = join(server, "Etranger");
        PalaFactions.Faction f = found(chef, "Theta");
        f.members.add(id(vice));
        f.members.add(id(vice2));
        command(vice, "f promote Troisieme");
        assertTrue(said(vice).contains("Seul le chef peut gerer les co-chefs."));
        command(chef, "f promote Second");
        command(chef, "f promote Troisieme");
        assertTrue(said(chef).contains("Troisieme promu co-chef."));
        // A co-chief may not kick another co-chief or the chief, and may only target members of
        // the same faction; after the demotion below, the same kick succeeds.
        command(vice, "f kick Troisieme");
        assertTrue(said(vice).contains("Vous ne pouvez pas exclure ce membre."));
        command(vice, "f kick Patron");
        assertTrue(said(vice).contains("Vous ne pouvez pas exclure ce membre."));
        command(vice, "f kick Etranger");
        assertTrue(said(vice).contains("Ce joueur n'est pas dans votre faction."));
        command(chef, "f demote Troisieme");
        assertTrue(said(chef).contains("Troisieme retrograde membre."));
        command(vice, "f kick Troisieme");
        assertTrue(said(vice2).contains("Vous avez ete exclu de Theta."));
        assertFalse(f.members.contains(id(vice2)));
        command(chef, "f transfer Etranger");
        assertTrue(said(chef).contains("Ce joueur n'est pas dans votre faction."));
        // The transfer is announced to everyone, and the old chief stays in the member list.
        command(chef, "f transfer Second");
        assertTrue(said(stranger).contains("Second est le nouveau chef de Theta !"));
        assertEquals(id(vice), f.owner);
        assertTrue(f.members.contains(id(chef)));
    }

    @Test
    void descAcceptsOnlyPlainText() {
        ServerPlayer chef = join(server, "Auteur");
        found(chef, "Iota");
        command(chef, "f desc Une faction calme, pas d'ennuis !");
        // The angle brackets count as special characters; the refused text leaves the earlier
        // description in place, as the info check shows.
        command(chef, "f desc <script>");
        assertTrue(said(chef).contains("140 caracteres max, sans caracteres speciaux."));
        command(chef, "f info Iota");
        assertTrue(said(chef).contains(" : Une faction calme, pas d'ennuis !"));
    }

    @Test
    void disbandGivesTheBankToTheOwner() {
        ServerPlayer chef = join(server, "Liquidateur");
        ServerPlayer member = join(server, "Employe");
        PalaFactions.Faction f = found(chef, "Kappa");
        f.members.add(id(member));
        f.bank = 1234.5;
        command(member, "f disband");
        assertTrue(said(member).contains("Seul le chef peut dissoudre."));
        command(chef, "f disband");
        assertTrue(said(member).contains("Kappa a ete dissoute."));
        assertNull(PalaFactions.get().byName("Kappa"));
        // The chief's wallet started empty, so it ends holding exactly the 1234.5 that was in the
        // bank.
        assertEquals(1234.5, PalaStorage.get().data(chef.getUUID()).money, 1e-9);
    }

    @Test
    void listAndTopShowEveryFaction() {
        ServerPlayer a = join(server, "Lambda1");
        ServerPlayer b = join(server, "Mu1");
        // found returns the faction, so its elo or claims can be set right after creation.
        found(a, "Lambda").elo = 1500;
        found(b, "Muse").claims.add("minecraft:overworld:50:50");
        command(a, "f list");
        String text = said(a);
        // The output is passed as the failure message, so the listing is shown when the check
        // fails.
        assertTrue(text.contains("Lambda (1 membres, 0 claims)") && text.contains("Muse (1 membres, 1 claims)"), text);
        command(a, "f top");
        // Lambda's 1500 is above the 1000 a new faction starts with, so it heads the ranking.
        assertTrue(said(a).contains("[Top Factions]\n#1 Lambda (1500 elo)"));
    }

    @Test
    void factionChatReachesOnlyMembers() {
        ServerPlayer a = join(server, "Bavard");
        ServerPlayer b = join(server, "Ecouteur");
        ServerPlayer c = join(server, "Exclu");
        found(a, "Nuee").members.add(id(b));
        // Exclu's earlier chat is read off first, so the check below sees only what follows the
        // /fc message.
        said(c);
        command(a, "fc rendez-vous au home");
        // The chat line carries the faction name after an F, then the sender and the text.
        assertTrue(said(b).contains("[FNuee] Bavard rendez-vous au home"));
        assertFalse(said(c).contains("rendez-vous"));
        command(c, "fc bonjour");
        assertTrue(said(c).contains("Vous n'etes dans aucune faction."));
    }
}
