/*
 * Tests private messages. Each side sees its own tagged line, /r answers whoever last exchanged a
 * message with the player, and /r is refused when that partner is gone or never existed.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /msg and /r: private messages, the reply goes to the last partner either way. */
class PrivateMessageTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void msgThenReplyFromBothSides() {
        ServerPlayer a = join(server, "Romeo");
        ServerPlayer b = join(server, "Juliette");
        // The result is discarded. The checks below only make sense if each call to said returns
        // the text sent since the previous call.
        said(a);
        command(a, "msg Juliette bonsoir a toi");
        assertTrue(said(a).contains("[Moi -> Juliette] bonsoir a toi"));
        assertTrue(said(b).contains("[Romeo -> Moi] bonsoir a toi"));
        command(b, "r salut");
        assertTrue(said(a).contains("[Juliette -> Moi] salut"));
        // Romeo's last exchange was Juliette's reply, so /r from Romeo goes back to her.
        command(a, "r encore");
        assertTrue(said(b).contains("[Romeo -> Moi] encore"));
    }

    @Test
    void replyRefusedWithNobodyOnline() {
        ServerPlayer a = join(server, "Solitaire");
        ServerPlayer b = join(server, "Passant");
        // No message has been exchanged yet, so there is no one to answer.
        command(a, "r allo");
        assertTrue(said(a).contains("Personne a qui repondre."));
        command(b, "msg Solitaire je pars");
        // Passant is removed from the player list, so the partner is offline when /r is used.
        server.getPlayerList().remove(b);
        said(a);
        command(a, "r attends");
        assertTrue(said(a).contains("Personne a qui repondre."));
        command(a, "msg Fantome coucou");
        // An unknown target is refused while its name is parsed, not by the reply logic.
        assertTrue(said(a).contains("No player was found"));
    }
}
