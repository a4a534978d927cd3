/*
 * Checks how a coupled player's names show up, on one shared server where Hugo and Ines join, Ines
 * sets her gender to female and is then coupled to Hugo. Every test reads that shared couple. The
 * first test looks at the display name, the chat line and the output of PalaCoupleNames.rewrite.
 * The second sends a private message to the underscore alias and reads tab suggestions. The third
 * switches the gender, looks the player up by alias, and sets "gender female" back at its end so
 * the shared state is as the other tests expect.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import java.util.List;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Noms de couple : le nom affiché « Maître's girl » et le pseudonyme Maître_s_girl des commandes. */
class CoupleNamesTest {
    static MinecraftServer server;
    static ServerPlayer owner;
    static ServerPlayer girl;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        owner = TestServer.join(server, "Hugo");
        girl = TestServer.join(server, "Ines");
        // The gender is set before the couple is made; it picks the label's last word, "girl" here
        // and "love" once the third test sets it to none.
        TestServer.command(girl, "gender female");
        Core.couple(owner, girl);
    }

    @Test
    void theDisplayNameBecomesTheCoupleLabel() {
        assertEquals("Hugo's girl", girl.getDisplayName().getString());
        assertEquals("Hugo", owner.getDisplayName().getString());
        // The console buffer is emptied so the contains check below can only match the line
        // produced by this chat message.
        server.consoleOutput.clear();
        girl.connection.handleChat("coucou");
        assertTrue(server.consoleOutput.contains("<Hugo's girl> coucou"), server.consoleOutput.toString());
        // Un texte réécrit pour les clients perd ce qui porte encore le vrai pseudo.
        Component named = PalaCoupleNames.rewrite(Component.literal("Ines").setStyle(Style.EMPTY.withInsertion("Ines")
                .withClickEvent(new ClickEvent.SuggestCommand("/tell Ines "))), server);
        // The literal "Ines" comes back as the couple label, and the style equal to Style.EMPTY
        // shows that the insertion and the suggest-command click, both holding the real name, were
        // dropped.
        assertEquals("Hugo's girl", named.getString());
        assertEquals(Style.EMPTY, named.getStyle());
    }

    @Test
    void theAliasReachesThePlayerAndReplacesHerNameInSuggestions() {
        // Reads and discards what Ines has already been told, so the next said call only holds the
        // private message.
        TestServer.said(girl);
        TestServer.command(owner, "msg Hugo_s_girl viens");
        assertTrue(TestServer.said(girl).contains("viens"));
        var dispatcher = server.getCommands().getDispatcher();
        // Suggestions for the player argument of "pala-age reset " list the alias and the owner's
        // own name but not the real name of the partner.
        List<String> names = dispatcher.getCompletionSuggestions(dispatcher.parse("pala-age reset ", server.createCommandSourceStack()))
                .join().getList().stream().map(s -> s.getText()).toList();
        assertTrue(names.contains("Hugo_s_girl"), names.toString());
        assertTrue(names.contains("Hugo") && !names.contains("Ines"));
    }

    @Test
    void theAliasFollowsTheOwnerName() {
        // The alias follows the owner name and the current label, so a "boy" form matches nobody
        // while Ines is female.
        assertEquals(null, server.getPlayerList().getPlayerByName("Hugo_s_boy"));
        TestServer.command(girl, "gender none");
        // After "gender none" the alias ends in "love", and this lowercase spelling still finds
        // her.
        assertEquals(girl, server.getPlayerList().getPlayerByName("hugo_s_love"));
        TestServer.command(girl, "gender female");
    }
}
