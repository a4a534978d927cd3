/*
 * Drives the faction bank through chat commands and checks both the replies and the balances. A
 * member's money moves into the faction bank, officers take it back out, and /f bcc spends 75 000
 * from the bank on a claim controller item. The server, chief, member and faction are built once
 * for the class and shared by every test, so each test first writes the bank and wallet values it
 * relies on.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaFactions;
import fr.lanrario.pala.core.PalaStorage;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /f bank, deposit, withdraw and /f bcc (paid by the bank). */
class FactionBankTest {
    static MinecraftServer server;
    static ServerPlayer chef;
    static ServerPlayer member;
    static PalaFactions.Faction f;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        chef = join(server, "Tresorier");
        member = join(server, "Cotisant");
        f = TestServer.faction(chef, "Coffre", member);
    }

    /**
     * Reads the live storage entry, so tests can both set and check a player's money through it.
     */
    static PalaStorage.PlayerData data(ServerPlayer p) {
        return PalaStorage.get().data(p.getUUID());
    }

    @Test
    void depositThenWithdraw() {
        f.bank = 0;
        data(member).money = 500;
        command(member, "f deposit 200");
        assertTrue(said(member).contains("Dépôt de 200.00 $ (banque : 200.00 $)"));
        command(member, "f bank");
        assertTrue(said(member).contains("Banque de Coffre : 200.00 $"));
        data(chef).money = 0;
        command(chef, "f withdraw 50");
        assertTrue(said(chef).contains("Retrait de 50.00 $ (banque : 150.00 $)"));
        // Worked numbers: the member had 500 and deposited 200, leaving 300. The bank went from 0
        // to 200, then to 150 after the chief's 50 withdrawal, which landed in the chief's emptied
        // wallet.
        assertEquals(300, data(member).money, 1e-9);
        assertEquals(50, data(chef).money, 1e-9);
        assertEquals(150, f.bank, 1e-9);
    }

    @Test
    void moveRefusals() {
        f.bank = 100;
        data(member).money = 10;
        command(member, "f deposit 20");
        assertTrue(said(member).contains("Solde insuffisant."));
        command(member, "f withdraw 5");
        assertTrue(said(member).contains("Retrait réservé au chef, aux co-chefs et aux grades avec la permission bank."));
        command(chef, "f withdraw 150");
        assertTrue(said(chef).contains("La banque ne contient que 100.00 $."));
        // Each refused move leaves the bank at 100 and the member at 10.
        assertEquals(100, f.bank, 1e-9);
        assertEquals(10, data(member).money, 1e-9);
        ServerPlayer loner = join(server, "SansFaction");
        command(loner, "f deposit 1");
        assertTrue(said(loner).contains("Vous n'avez pas de faction."));
    }

    @Test
    void bccIsPaidByTheBankForOfficersOnly() {
        f.bank = 80_000;
        command(member, "f bcc");
        assertTrue(said(member).contains("Chef ou co-chef d'une faction requis."));
        command(chef, "f bcc");
        assertTrue(said(chef).contains("BCC acheté (75 000 $)"));
        // 80 000 in the bank minus the 75 000 price leaves 5 000, which is below the price, so the
        // second purchase is refused and the item count stays at 1.
        assertEquals(5_000, f.bank, 1e-9);
        assertEquals(1, chef.getInventory().countItem(PalaBlocks.BASE_CLAIM_CONTROLLER.asItem()));
        command(chef, "f bcc");
        assertTrue(said(chef).contains("Banque insuffisante : 75 000 $ requis."));
        assertEquals(1, chef.getInventory().countItem(PalaBlocks.BASE_CLAIM_CONTROLLER.asItem()));
    }
}
