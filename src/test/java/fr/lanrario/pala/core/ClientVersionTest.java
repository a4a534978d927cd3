/*
 * Checks the version handshake made on joining, on one shared test server. A client that announces
 * a different Pala version is disconnected with a reason naming both versions. A client that
 * announces nothing within ten seconds is disconnected as too old. Turning off the
 * requireSameClientVersion setting disables both checks. Timing is counted in server ticks, at 20
 * per second.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.network.ClientHelloPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** La version du client Pala, annoncée à l'entrée, doit être celle du serveur. */
class ClientVersionTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void sameVersionStaysOtherVersionIsSentAwayWithTheTwoNumbers() {
        ServerPlayer ok = TestServer.join(server, "AJour");
        ServerPlayer old = Main.join(server, "Ancien");
        ServerPlayNetworking.receive(old, new ClientHelloPayload("0.9.1"));
        // 240 ticks is twelve seconds, past the ten-second wait, so ok still being connected shows
        // that the deadline did not catch it.
        TestServer.ticks(server, 240);
        assertFalse(ok.connection.isDisconnected());
        assertTrue(old.connection.isDisconnected());
        String why = old.connection.disconnectReason.getString();
        assertTrue(why.contains("Pala 0.9.1 §7sur ton jeu, §fPala 1.0.0 §7sur le serveur"), why);
    }

    @Test
    void noHelloWithinTenSecondsIsSentAway() {
        ServerPlayer mute = Main.join(server, "SansPala");
        // 199 ticks is one short of 200, which is ten seconds; the 21 more ticks go past it, so
        // the two asserts bracket the deadline.
        TestServer.ticks(server, 199);
        assertFalse(mute.connection.isDisconnected());
        TestServer.ticks(server, 21);
        assertTrue(mute.connection.isDisconnected());
        assertTrue(mute.connection.disconnectReason.getString().contains("Pala trop ancien"));
    }

    @Test
    void settingOffLetsEveryClientIn() {
        // The config object returned by PalaConfig.get() is shared by every test in the JVM, so
        // the finally block sets the value back to true.
        PalaConfig.get().requireSameClientVersion = false;
        try {
            ServerPlayer mute = Main.join(server, "Libre");
            ServerPlayer old = Main.join(server, "Vieux");
            ServerPlayNetworking.receive(old, new ClientHelloPayload("0.1"));
            TestServer.ticks(server, 240);
            assertFalse(mute.connection.isDisconnected());
            assertFalse(old.connection.isDisconnected());
        } finally {
            PalaConfig.get().requireSameClientVersion = true;
        }
    }
}
