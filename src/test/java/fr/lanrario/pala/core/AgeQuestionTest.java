/*
 * Tests the /pala-age answer flow. On join, a chat question is sent with clickable yes and no
 * commands. The first answer is stored in PalaStorage and later answers are refused. An op reset
 * from the console clears the answer, ends any couple link and asks again. With couple mode off,
 * answering no, or not answering at all, leaves the player connected.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /pala-age : la question posée à la connexion, la réponse définitive, le reset par un op. */
class AgeQuestionTest {
    /**
     * Shared by all tests and never restarted, so each test joins under its own player name.
     */
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void joinAsksWithClickableAnswersAndYesIsFinal() {
        ServerPlayer p = TestServer.join(server, "Agathe");
        // Takes the first system chat packet sent to this player whose text contains "majeur";
        // orElseThrow fails the test if the question was never sent.
        ClientboundSystemChatPacket question = (ClientboundSystemChatPacket) p.connection.sentPackets.stream()
                .filter(x -> x instanceof ClientboundSystemChatPacket c && c.content().getString().contains("majeur")).findFirst().orElseThrow();
        // clicks walks the whole component tree, so the yes and no commands may sit on any sibling
        // of the message.
        assertTrue(clicks(question.content()).contains("/pala-age yes"));
        assertTrue(clicks(question.content()).contains("/pala-age no"));
        // Its result is discarded here, before the answer whose messages are checked next.
        TestServer.said(p);
        TestServer.command(p, "pala-age yes");
        assertTrue(TestServer.said(p).contains("Réponse enregistrée."));
        TestServer.command(p, "pala-age no");
        assertTrue(TestServer.said(p).contains("Tu as déjà répondu : la réponse est définitive."));
        // The answer is stored as the string "yes" in the player's data, keyed by UUID.
        assertEquals("yes", PalaStorage.get().data(p.getUUID()).adult);
        // Reconnecté : plus de question.
        server.getPlayerList().remove(p);
        ServerPlayer back = TestServer.join(server, "Agathe");
        assertFalse(TestServer.said(back).contains("majeur"));
        // With no argument, once an answer exists, the command only says that an op can reset it.
        TestServer.command(back, "pala-age");
        assertTrue(TestServer.said(back).contains("seul un op peut la réinitialiser"));
    }

    @Test
    void noIsStoredWithoutKickWhileCoupleModeIsOff() {
        ServerPlayer p = TestServer.join(server, "Bruno");
        TestServer.command(p, "pala-age no");
        assertFalse(p.connection.isDisconnected());
        // isAdult and answered are separate states: a "no" counts as answered without being adult.
        assertFalse(PalaAge.isAdult(p.getUUID()));
        assertTrue(PalaAge.answered(p.getUUID()));
        // Sans réponse ni module Couple : pas de kick au bout d'une minute.
        ServerPlayer silent = TestServer.join(server, "Silencieux");
        // 1300 ticks is 65 seconds at the standard 20 ticks per second, just past the one-minute
        // mark, and the silent player is still connected.
        TestServer.ticks(server, 1300);
        assertFalse(silent.connection.isDisconnected());
    }

    @Test
    void opResetClearsAnswerBreaksCoupleAndAsksAgain() {
        ServerPlayer owner = TestServer.join(server, "Claude");
        ServerPlayer tamed = TestServer.join(server, "Denise");
        TestServer.command(owner, "pala-age yes");
        TestServer.command(tamed, "pala-age yes");
        // The couple link is written straight into storage, as the owner's UUID string plus his
        // name, instead of being built through a command.
        PalaStorage.get().data(tamed.getUUID()).owner = owner.getUUID().toString();
        PalaStorage.get().data(tamed.getUUID()).ownerName = "Claude";
        TestServer.said(tamed);
        // Core.console runs the command as the server console and returns its output, which names
        // the player and notes that the couple was broken.
        assertTrue(Core.console(server, "pala-age reset Denise").contains("Âge de Denise réinitialisé (relation de couple rompue)."));
        String told = TestServer.said(tamed);
        assertTrue(told.contains("Ta relation a pris fin."));
        assertTrue(told.contains("Es-tu majeur(e)"));
        assertFalse(PalaAge.answered(tamed.getUUID()));
        // After the reset the owner field is the empty string, not null.
        assertEquals("", PalaStorage.get().data(tamed.getUUID()).owner);
        // Une nouvelle réponse est alors acceptée.
        TestServer.command(tamed, "pala-age yes");
        assertTrue(PalaAge.isAdult(tamed.getUUID()));
    }

    @Test
    void resetNeedsAnOwnerAndAKnownPlayer() {
        ServerPlayer p = TestServer.join(server, "Emile");
        TestServer.command(p, "pala-age yes");
        // A player without op running reset on himself changes nothing, so his answer is still
        // "yes".
        TestServer.command(p, "pala-age reset Emile");
        assertTrue(PalaAge.isAdult(p.getUUID()));
        assertTrue(Core.console(server, "pala-age reset Personne").contains("Joueur inconnu : Personne"));
    }

    /**
     * Depth-first: it appends each RunCommand click command followed by a newline, ignores other
     * click kinds, and returns an empty string when nothing is clickable.
     */
    private static String clicks(Component c) {
        StringBuilder out = new StringBuilder();
        if (c.getStyle().getClickEvent() instanceof ClickEvent.RunCommand run) out.append(run.command()).append('\n');
        for (Component s : c.getSiblings()) out.append(clicks(s));
        return out.toString();
    }
}
