/*
 * Tests the Egg Hunt and the Event End, both started by admin commands, after setup checks that
 * /egg reports no hunt in progress. Each test gives its players their own faction with
 * TestServer.faction, has players hold or drop the dragon egg, then ticks until the event is over
 * and reads the end message and the factions' elo.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Egg Hunt et Event End. La mort du dragon ne les lance qu'à certaines heures (horloge murale) : les tests les
 * lancent par /pala egg et /pala end.
 */
class EggHuntTest {
    static MinecraftServer server;
    static ServerPlayer admin;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        // A high AFK limit keeps players idle through the hour of ticks from being kicked.
        PalaConfig.get().afkKickMinutes = 10_000;
        admin = TestServer.join(server, "Maitre");
        server.getPlayerList().op(admin.getUUID());
        TestServer.command(admin, "egg");
        assertTrue(TestServer.said(admin).contains("Pas d'Egg Hunt en cours (mardi et dimanche à 19h)."));
    }

    @Test
    void secondsWithTheEggShareThreeThousandElo() {
        ServerPlayer a = TestServer.join(server, "Gardien");
        ServerPlayer b = TestServer.join(server, "Voleur");
        PalaFactions.Faction fa = TestServer.faction(a, "Nid");
        PalaFactions.Faction fb = TestServer.faction(b, "Pie");
        TestServer.command(admin, "pala egg");
        assertTrue(TestServer.said(a).contains("[Egg Hunt] L'œuf du dragon est en jeu"));
        a.getInventory().add(new ItemStack(Items.DRAGON_EGG));
        // The first faction holds the egg for 30 s and the second for 10 s; the ranking lists them
        // by hold time.
        TestServer.ticks(server, 20 * 30);
        a.getInventory().clearContent();
        b.getInventory().add(new ItemStack(Items.DRAGON_EGG));
        TestServer.ticks(server, 20 * 10);
        TestServer.command(a, "egg classement");
        String ranking = TestServer.said(a);
        assertTrue(ranking.contains("1. Nid 0 min 30 s"), ranking);
        assertTrue(ranking.contains("2. Pie 0 min 10 s"), ranking);
        b.getInventory().clearContent();
        // An hour of ticks runs the hunt to its end. The 3000 elo is split by hold time: 30 of 40
        // s gives 2250 and 10 of 40 s gives 750, on top of the starting 1000.
        TestServer.ticks(server, 20 * 3600);
        String end = TestServer.said(admin);
        assertTrue(end.contains("[Egg Hunt] Terminé !"), end);
        assertEquals(1000 + 2250, fa.elo);
        assertEquals(1000 + 750, fb.elo);
    }

    @Test
    void theEndEventCountsNaturalChorusAndRewardsTheLastEggHolder() {
        ServerPlayer c = TestServer.join(server, "Cueilleur");
        ServerPlayer h = TestServer.join(server, "Porteur");
        PalaFactions.Faction fc = TestServer.faction(c, "Chorus");
        PalaFactions.Faction fh = TestServer.faction(h, "Coquille");
        TestServer.command(admin, "pala end");
        // Five chorus plants are placed and broken by the same player, for the chorus count.
        for (int i = 0; i < 5; i++) {
            BlockPos pos = new BlockPos(13_000 + i, 70, 0);
            c.level().setBlockAndUpdate(pos, Blocks.CHORUS_PLANT.defaultBlockState());
            c.gameMode.destroyBlock(pos);
        }
        h.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DRAGON_EGG));
        // Twenty minutes plus one second of ticks is enough for the event to end.
        TestServer.ticks(server, 20 * 20 * 60 + 20);
        String end = TestServer.said(admin);
        assertTrue(end.contains("[Event End] Terminé !"));
        assertTrue(end.contains("Chorus +3000 elo (chorus)"), end);
        assertTrue(end.contains("Coquille +500 elo (dernier porteur)"), end);
        h.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(1000 + 3000, fc.elo);
        assertEquals(1000 + 500 + 3000, fh.elo);
    }
}
