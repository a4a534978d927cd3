/*
 * Tests the information commands. The /wiki test reads the raw chat packet to check for a
 * clickable link. The other tests check text: the /serv server name, the shape of the /tps line,
 * and the /stafflist contents before and after a player is made operator.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaConfig;

import java.net.URI;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /serv, /wiki, /discord, /tps, /stafflist. */
class ServerInfoTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void wikiIsAClickableLinkAndServNamesTheServer() {
        ServerPlayer p = join(server, "Curieux");
        // The packet list is cleared so that index 0 is the reply to /wiki.
        p.connection.sentPackets.clear();
        command(p, "wiki");
        // The link is the first sibling inside the message's content component.
        Component link = ((ClientboundSystemChatPacket) p.connection.sentPackets.get(0)).content().getSiblings().get(0);
        // The pattern match checks that the click action opens a URL and that the URL equals the
        // configured wiki address.
        assertTrue(link.getStyle().getClickEvent() instanceof ClickEvent.OpenUrl url
                && url.uri().equals(URI.create(PalaConfig.get().wikiUrl)));
        said(p);
        command(p, "serv");
        assertTrue(said(p).contains("[Pala] Serveur : " + PalaConfig.get().serverName));
    }

    @Test
    void tpsShowsTheRateAgainstTheTarget() {
        ServerPlayer p = join(server, "Mesureur");
        // A few ticks are run first so there is a tick rate to measure.
        TestServer.ticks(server, 5);
        said(p);
        command(p, "tps");
        String text = said(p);
        // The rate changes from run to run, so only the fixed parts of the line are checked.
        assertTrue(text.startsWith("[TPS] ") && text.contains(" / 20 (") && text.endsWith(" ms/tick)"), text);
    }

    @Test
    void stafflistShowsOnlyStaff() {
        ServerPlayer p = join(server, "Joueur");
        command(p, "stafflist");
        // Before any operator exists, the list reports that no one is present.
        assertTrue(said(p).contains("personne pour le moment."));
        ServerPlayer admin = join(server, "Moderateur");
        // Operator level 2 makes Moderateur count as staff.
        server.getPlayerList().op(admin.getUUID(), 2);
        command(p, "stafflist");
        String text = said(p);
        assertTrue(text.contains("- Moderateur"));
        // The player who asked is not staff and is not listed.
        assertFalse(text.contains("- Joueur"));
    }
}
