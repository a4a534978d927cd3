/*
 * Drives /pay and /money through the test server's command path with two joined players, Alice and
 * Bob. It checks both the chat replies and the balance stored in PalaStorage. Each test sets
 * Alice's balance directly before acting, so neither test depends on what the other left behind.
 */
package fr.lanrario.pala;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.core.PalaStorage;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /money, /pay: the balance and its transfer between players. */
class EconomyTest {
    static MinecraftServer server;
    static ServerPlayer alice;
    static ServerPlayer bob;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        alice = TestServer.join(server, "Alice");
        bob = TestServer.join(server, "Bob");
        // Each player's messages are read once here to empty what joining produced, so the
        // contains checks only see replies to the tests' own commands.
        TestServer.said(alice);
        TestServer.said(bob);
    }

    @Test
    void payMovesMoneyAndBothSeeIt() {
        PalaStorage.get().data(alice.getUUID()).money = 100;
        TestServer.command(alice, "pay Bob 40");
        assertTrue(TestServer.said(alice).contains("Vous avez envoye 40.00 a Bob"));
        assertTrue(TestServer.said(bob).contains("Vous avez recu 40.00 de Alice"));
        TestServer.command(bob, "money");
        assertTrue(TestServer.said(bob).contains("Solde : 40.00"));
        // Alice started at 100 and sent 40, which leaves 60.
        assertEquals(60, PalaStorage.get().data(alice.getUUID()).money, 1e-9);
    }

    @Test
    void payRefusesMoreThanTheBalance() {
        PalaStorage.get().data(alice.getUUID()).money = 5;
        TestServer.command(alice, "pay Bob 10");
        assertTrue(TestServer.said(alice).contains("Fonds insuffisants (solde : 5.00)"));
        // 10 is more than the balance of 5, so the transfer is refused and the balance stays at
        // exactly 5.
        assertEquals(5, PalaStorage.get().data(alice.getUUID()).money, 1e-9);
    }
}
