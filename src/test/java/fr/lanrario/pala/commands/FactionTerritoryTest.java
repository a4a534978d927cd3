/*
 * Tests the territory commands against chunk keys of the form dimension:chunkX:chunkZ, held in a
 * faction's claims and outposts lists. The warzone is set once for the class to a point at block
 * 5000, 5000 in the overworld. Normal claims are refused there, and outposts must be bought
 * instead. Players are moved with teleportTo so that each command acts on the chunk under them.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaFactions;
import fr.lanrario.pala.core.PalaStorage;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /f claim, unclaim, unclaimall, map and ap (warzone outposts). */
class FactionTerritoryTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        PalaConfig.get().warzone = "minecraft:overworld:5000:64:5000";
    }

    /**
     * Shorthand for the shared helper that founds a faction for the player.
     */
    static PalaFactions.Faction found(ServerPlayer p, String name) {
        return TestServer.faction(p, name);
    }

    @Test
    void claimTakesTheCurrentChunkAndShowsOnTheMap() {
        ServerPlayer p = join(server, "Arpenteur");
        ServerPlayer rival = join(server, "Voisin");
        PalaFactions.Faction f = found(p, "Cadastre");
        found(rival, "Zelote");
        p.teleportTo(-20.5, 64, 40.5);
        command(p, "f claim");
        assertTrue(said(p).contains("Chunk revendique (1)."));
        // Block -20.5 falls in chunk floor(-20.5 / 16) = -2, and block 40.5 in chunk 2, giving the
        // key -2:2.
        assertEquals(List.of("minecraft:overworld:-2:2"), f.claims);
        // At x -4.5 the rival stands in chunk -1, the neighbour just east of chunk -2.
        rival.teleportTo(-4.5, 64, 40.5);
        command(rival, "f claim");
        said(rival);
        command(rival, "f map");
        // Row 4 of the 9x9 map: the rival's chunk in the middle, ours just west of it.
        assertTrue(said(rival).split("\n")[5].equals("...CZ...."));
        rival.teleportTo(-20.5, 64, 40.5);
        command(rival, "f claim");
        // Chunk -2:2 already belongs to Cadastre.
        assertTrue(said(rival).contains("Chunk deja revendique."));
    }

    @Test
    void claimRefusedInTheWarzoneAndPastTheLimit() {
        ServerPlayer p = join(server, "Conquerant");
        PalaFactions.Faction f = found(p, "Empire");
        // Block 5040.5 is in chunk 315, three chunks from the warzone point's chunk 312, and is
        // still inside the zone.
        p.teleportTo(5040.5, 64, 5040.5);
        command(p, "f claim");
        assertTrue(said(p).contains("Pas de claim en warzone : achetez un avant-poste (/f ap)."));
        // Ten fake claims far from the player fill this faction's limit, so the next claim, in
        // chunk -7:-7, is refused and the count stays at 10.
        for (int i = 0; i < 10; i++) f.claims.add("minecraft:overworld:900:" + i);
        p.teleportTo(-100.5, 64, -100.5);
        command(p, "f claim");
        assertTrue(said(p).contains("Limite de claims atteinte."));
        assertEquals(10, f.claims.size());
        ServerPlayer loner = join(server, "Nomade");
        command(loner, "f claim");
        assertTrue(said(loner).contains("Vous n'etes dans aucune faction."));
    }

    @Test
    void unclaimNeedsTheClaimPermissionAndAnOwnChunk() {
        ServerPlayer chef = join(server, "Proprio");
        ServerPlayer member = join(server, "Locataire");
        PalaFactions.Faction f = found(chef, "Fief");
        f.members.add(member.getUUID().toString());
        chef.teleportTo(200.5, 64, 200.5);
        command(chef, "f claim");
        member.teleportTo(200.5, 64, 200.5);
        command(member, "f unclaim");
        assertTrue(said(member).contains("Chef ou co-chef requis."));
        // Block 300.5 is in chunk 18, not the claimed chunk 12, so the unclaim is refused.
        chef.teleportTo(300.5, 64, 300.5);
        command(chef, "f unclaim");
        assertTrue(said(chef).contains("Ce chunk n'est pas a vous."));
        chef.teleportTo(200.5, 64, 200.5);
        command(chef, "f unclaim");
        assertTrue(said(chef).contains("Chunk libere."));
        assertTrue(f.claims.isEmpty());
    }

    @Test
    void unclaimAllFreesClaimsAndOutposts() {
        ServerPlayer chef = join(server, "Vendeur");
        PalaFactions.Faction f = found(chef, "Solde");
        f.claims.addAll(List.of("minecraft:overworld:600:0", "minecraft:overworld:600:1"));
        f.outposts.add("minecraft:overworld:600:1");
        command(chef, "f unclaimall");
        // The count covers the claims list; the outpost chunk is also one of those two claims, and
        // both lists end empty.
        assertTrue(said(chef).contains("2 claims liberes."));
        assertTrue(f.claims.isEmpty() && f.outposts.isEmpty());
    }

    @Test
    void outpostIsBoughtWithTheBuyersMoneyInTheWarzone() {
        ServerPlayer p = join(server, "Avantposte");
        PalaFactions.Faction f = found(p, "Vigie");
        // The money is set so that one outpost at 280 000 fits but a second does not.
        PalaStorage.get().data(p.getUUID()).rank = "divinite";
        PalaStorage.get().data(p.getUUID()).money = 300_000;
        command(p, "f ap");
        assertTrue(said(p).contains("un avant-poste s'achète dans la warzone."));
        p.teleportTo(5000.5, 64, 5000.5);
        command(p, "f ap");
        assertTrue(said(p).contains("Avant-poste acheté pour 280000 $ : ce chunk appartient à Vigie."));
        assertEquals(20_000, PalaStorage.get().data(p.getUUID()).money, 1e-9);
        // Block 5000.5 is in chunk 312, so the outpost key is 312:312 and goes into both claims
        // and outposts; 300 000 minus 280 000 leaves 20 000.
        assertTrue(f.claims.contains("minecraft:overworld:312:312") && f.outposts.contains("minecraft:overworld:312:312"));
        p.teleportTo(5020.5, 64, 5000.5);
        command(p, "f ap");
        assertTrue(said(p).contains("limite d'avant-postes atteinte (/f tech defense)."));
        // Raising the defense tech lifts the outpost cap, so the next refusal comes from the 20
        // 000 left being short of the price.
        f.techDefense = 2;
        command(p, "f ap");
        assertTrue(said(p).contains("il faut 280000 $."));
        assertFalse(f.claims.contains("minecraft:overworld:313:312"));
    }
}
