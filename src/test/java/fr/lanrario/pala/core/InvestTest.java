/*
 * Drives /f invest through chat commands on the shared test server and reads the replies back with
 * TestServer.said. base() gives each test its own chief, faction, claim, faction safe and two
 * liquid gold blocks at its own x, so the tests do not share claims or banks. The tests cover the
 * cap, the allowed durations, one investment at a time, the payout once the term is over, loss
 * when the safe is broken, and the role and distance checks. The term is set on the wall clock, so
 * the payout test moves investUntil into the past instead of waiting.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * /f invest : une part de la banque placée 1, 3 ou 7 jours près du coffre-fort de faction. L'échéance suit
 * l'horloge murale : le test la marque comme passée dans la fiche de la faction.
 */
class InvestTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    /** Un chef, sa faction, un claim avec un coffre-fort et deux blocs d'or liquide ; 1 M$ en banque. */
    static PalaFactions.Faction base(ServerPlayer chief, String name, int x) {
        // Puts the chief on the spot that "f claim" will claim, since the claim follows where he
        // stands.
        chief.teleportTo(server.overworld(), x + 0.5, 70, 8.5, Set.of(), 0, 0, true);
        PalaFactions.Faction f = TestServer.faction(chief, name);
        TestServer.command(chief, "f claim");
        // The safe sits two blocks east of the chief inside the claim. The gold blocks go directly
        // above it and directly east of it.
        BlockPos safe = new BlockPos(x + 2, 70, 8);
        chief.level().setBlockAndUpdate(safe, PalaBlocks.FACTION_SAFE.defaultBlockState());
        chief.level().setBlockAndUpdate(safe.above(), PalaBlocks.LIQUID_GOLD.defaultBlockState());
        chief.level().setBlockAndUpdate(safe.east(), PalaBlocks.LIQUID_GOLD.defaultBlockState());
        f.bank = 1_000_000;
        // Clears the setup messages, so the next said() holds only what the invest command
        // replied.
        TestServer.said(chief);
        return f;
    }

    @Test
    void investedMoneyComesBackWithItsGainAtTheEnd() {
        ServerPlayer chief = TestServer.join(server, "Banquier");
        PalaFactions.Faction f = base(chief, "Tresor", 1600);
        TestServer.command(chief, "f invest 900000 3");
        // 900000 is over the cap, and the reply links the 800000 cap to the two gold blocks placed
        // by base().
        assertTrue(TestServer.said(chief).contains("Plafond : 800000 $ (2 bloc(s) d'or liquide)."));
        TestServer.command(chief, "f invest 500000 2");
        assertTrue(TestServer.said(chief).contains("Durée : 1, 3 ou 7 jours."));
        TestServer.command(chief, "f invest 500000 3");
        assertTrue(TestServer.said(chief).contains("500000 $ investis pour 3 jour(s) à 7 %."));
        // The stake leaves the bank at once: 1 000 000 - 500 000 = 500 000.
        assertEquals(500_000, f.bank, 1e-9);
        TestServer.command(chief, "f invest 1000 1");
        assertTrue(TestServer.said(chief).contains("Un investissement est déjà en cours."));
        long until = f.investUntil;
        // The term ends at least three days ahead, with one minute of slack for the time the test
        // takes.
        assertTrue(until - System.currentTimeMillis() > 3 * 86_400_000L - 60_000);
        f.investUntil = System.currentTimeMillis() - 1; // les trois jours sont passés
        // 1200 ticks, about one minute at 20 ticks a second, gives the periodic check time to see
        // the expired term.
        TestServer.ticks(server, 1200);
        // 500000 at 7 % pays back 535000, so the bank goes from 500 000 to 1 035 000.
        assertTrue(TestServer.said(chief).contains("[Investissement] Tresor récupère 535000 $."));
        assertEquals(1_035_000, f.bank, 1e-9);
        assertEquals(0, f.investAmount, 1e-9);
    }

    @Test
    void breakingTheSafeLosesTheInvestment() {
        ServerPlayer chief = TestServer.join(server, "Malchanceux");
        PalaFactions.Faction f = base(chief, "Ruine", 1700);
        TestServer.command(chief, "f invest 100000 7");
        // 1702 is x + 2 for base x 1700, which is the safe block.
        chief.gameMode.destroyBlock(new BlockPos(1702, 70, 8));
        assertTrue(TestServer.said(chief).contains("[Investissement] Le coffre-fort de Ruine a été détruit : investissement perdu !"));
        assertEquals(0, f.investAmount, 1e-9);
        // The stake is not returned: 1 000 000 - 100 000 = 900 000.
        assertEquals(900_000, f.bank, 1e-9);
    }

    @Test
    void onlyOfficersNearTheirOwnSafeMayInvest() {
        ServerPlayer chief = TestServer.join(server, "Patron");
        ServerPlayer member = TestServer.join(server, "Employe");
        PalaFactions.Faction f = base(chief, "Usine", 1800);
        // Adds the member straight to the member list as a plain member, neither chief nor
        // co-chief.
        f.members.add(member.getUUID().toString());
        member.teleportTo(server.overworld(), 1800.5, 70, 8.5, Set.of(), 0, 0, true);
        TestServer.command(member, "f invest 1000 1");
        assertTrue(TestServer.said(member).contains("Chef ou co-chef d'une faction requis."));
        // At x 1900 the chief is 100 blocks from his claim at 1800 and its safe.
        chief.teleportTo(server.overworld(), 1900.5, 70, 8.5, Set.of(), 0, 0, true);
        TestServer.command(chief, "f invest 1000 1");
        assertTrue(TestServer.said(chief).contains("Tenez-vous près d'un coffre-fort de faction posé dans votre claim."));
        // Neither refused attempt touched the bank.
        assertEquals(1_000_000, f.bank, 1e-9);
    }
}
