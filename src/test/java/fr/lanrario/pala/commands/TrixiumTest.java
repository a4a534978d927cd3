/*
 * Tests /trixium. A deposit moves the gems held in the main hand into the player's score for the
 * current season, and the same score appears in the season ranking. A score saved under another
 * season label counts as zero.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaStorage;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /trixium deposit and the season ranking. */
class TrixiumTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void depositMovesTheHeldGemsIntoTheSeasonScore() {
        ServerPlayer p = join(server, "Gemmeur");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.TRIXIUM_GEM, 12));
        command(p, "trixium deposit");
        // The message shows the amount added and the resulting season total: 0 + 12 = 12.
        assertTrue(said(p).contains("+12 trixium (saison : 12)"));
        // The whole held stack of 12 is taken, leaving the hand empty.
        assertTrue(p.getMainHandItem().isEmpty());
        command(p, "trixium");
        String text = said(p);
        assertTrue(text.contains("votre score : 12"), text);
        // The player appears in the ranking with the deposited 12.
        assertTrue(text.contains("1. Gemmeur : 12"), text);
    }

    @Test
    void depositRefusedWithoutGemsInHand() {
        ServerPlayer p = join(server, "Mainvide");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE, 3));
        command(p, "trixium deposit");
        assertTrue(said(p).contains("Prenez vos gemmes de trixium en main."));
        // The refusal leaves the held stack untouched and the stored score at 0.
        assertEquals(3, p.getMainHandItem().getCount());
        assertEquals(0, PalaStorage.get().data(p.getUUID()).trixium);
    }

    @Test
    void aLastSeasonScoreStartsAgainFromZero() {
        ServerPlayer p = join(server, "Ancien");
        // The season label is set to one that is not the current season, while the stored score is
        // 50.
        PalaStorage.get().data(p.getUUID()).trixiumSeason = "1999-1";
        PalaStorage.get().data(p.getUUID()).trixium = 50;
        command(p, "trixium");
        // Because the season label does not match, the stored 50 is not counted and the score
        // reads 0.
        assertTrue(said(p).contains("votre score : 0"));
    }
}
