/*
 * Tests the friends list and the login history commands. raw reads the colour-coded chat line, so
 * the online or offline marker in the list can be checked.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import java.time.LocalDate;

import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /friends add|list|remove and /serverhistory. */
class FriendsTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    /** The last chat line with its colour codes (green dot online, red dot offline). */
    static String raw(ServerPlayer p) {
        // Keeps only the text of the last system chat packet, or an empty string if there is none;
        // clearing the packets afterwards means the next read starts fresh.
        String text = "";
        for (Object packet : p.connection.sentPackets) {
            if (packet instanceof ClientboundSystemChatPacket chat) text = chat.content().getString();
        }
        p.connection.sentPackets.clear();
        return text;
    }

    @Test
    void addListAndRemoveByName() {
        ServerPlayer a = join(server, "Fidele");
        ServerPlayer b = join(server, "Copain");
        command(a, "friends add Copain");
        assertTrue(said(a).contains("Copain ajouté à vos amis."));
        command(a, "friends");
        assertTrue(raw(a).contains("§a● Copain"));
        // Removing Copain from the player list makes him offline, which turns the marker from §a
        // to §c.
        server.getPlayerList().remove(b);
        command(a, "friends list");
        assertTrue(raw(a).contains("§c● Copain"));
        // Removal matches the name whatever its case, and the reply echoes the name as typed.
        command(a, "friends remove COPAIN");
        assertTrue(said(a).contains("COPAIN retiré de vos amis."));
        command(a, "friends remove Copain");
        assertTrue(said(a).contains("Copain n'est pas dans vos amis."));
        command(a, "friends");
        assertTrue(said(a).contains("[Amis] aucun"));
    }

    @Test
    void addingYourselfKeepsTheListEmpty() {
        ServerPlayer a = join(server, "Narcisse");
        // Adding oneself leaves no entry behind.
        command(a, "friends add Narcisse");
        command(a, "friends");
        assertTrue(said(a).contains("[Amis] aucun"));
    }

    @Test
    void serverHistoryShowsTheLogins() {
        ServerPlayer a = join(server, "Habitue");
        command(a, "serverhistory");
        // LocalDate.toString gives the ISO year-month-day form, so today's login must appear in
        // that form right after the header.
        assertTrue(said(a).contains("[Historique] " + LocalDate.now()));
    }
}
