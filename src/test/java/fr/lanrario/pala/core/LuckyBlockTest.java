/*
 * Tests lucky blocks: each one broken must draw a named event, shown as a popup payload, and
 * record it in the player's Lucky Stats. `breakOne` places and breaks a block in front of a player
 * and returns the popup texts that the break sent. The tests check the first popup's format and
 * the `/luckystats` summary. They also run many draws to see that none fails, that Endium only
 * draws positive events, and that seen events crossing 25 % pays a tier reward once. A final test
 * checks the console simulation summary.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.network.PopupPayload;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Lucky blocks : un événement tiré à chaque bloc cassé, et les paliers des Lucky Stats. */
class LuckyBlockTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    /** Casse un lucky block posé devant le joueur (ramené au même endroit, en pleine santé). */
    static List<String> breakOne(ServerPlayer p, Block block, int x) {
        p.teleportTo(server.overworld(), x + 0.5, 70, 0.5, Set.of(), 0, 0, true);
        if (p.isPassenger()) p.stopRiding();
        p.setHealth(p.getMaxHealth());
        BlockPos pos = new BlockPos(x + 1, 70, 0);
        p.level().setBlockAndUpdate(pos, block.defaultBlockState());
        p.connection.sentPackets.clear();
        assertTrue(p.gameMode.destroyBlock(pos));
        return Core.payloads(p, PopupPayload.class).stream().map(PopupPayload::text).toList();
    }

    @Test
    void breakingOneDrawsANamedEventAndCountsItInTheStats() {
        ServerPlayer p = TestServer.join(server, "Chanceux");
        List<String> popups = breakOne(p, PalaBlocks.LUCKY_BLOCK_PALADIUM, 2000);
        // The first popup names the event, and either the `§a` or the `§c` colour prefix is
        // accepted here, while the Endium test below allows only `§a`.
        assertTrue(popups.get(0).matches("§[ac]Lucky : .+"), popups.toString());
        TestServer.command(p, "luckystats");
        // One event seen out of 71 is shown as 1 %, and since that is below 25 % the tier is still
        // 0 %.
        assertTrue(TestServer.said(p).contains("[Lucky Stats] 1 / 71 événements (1 %), palier 0 %."));
    }

    @Test
    void everyDrawRunsAndEndiumOnlyDrawsPositiveEvents() {
        ServerPlayer p = TestServer.join(server, "Joueur");
        server.getPlayerList().op(p.getUUID());
        // Each break gets its own x, 10 blocks apart, so whatever one draw leaves in the world
        // does not sit on the next block's spot.
        for (int i = 0; i < 150; i++) breakOne(p, PalaBlocks.LUCKY_BLOCK_PALADIUM, 2100 + 10 * i);
        for (int i = 0; i < 60; i++) {
            String first = breakOne(p, PalaBlocks.LUCKY_BLOCK_ENDIUM, 4000 + 10 * i).get(0);
            assertTrue(first.startsWith("§aLucky : "), first);
        }
    }

    @Test
    void aQuarterOfTheEventsSeenPaysTheFirstPalierOnce() {
        ServerPlayer p = TestServer.join(server, "Collection");
        Set<String> seen = new HashSet<>();
        // These 17 made-up names plus the one real event drawn next give 18 of 71 (about 25.4 %),
        // which crosses 25 %, while 17 of 71 (about 23.9 %) did not.
        for (int i = 0; i < 17; i++) seen.add("déjà vu " + i);
        PalaStorage.get().data(p.getUUID()).luckySeen = seen;
        List<String> popups = breakOne(p, PalaBlocks.LUCKY_BLOCK_ENDIUM, 6000);
        assertTrue(popups.contains("§6Lucky Stats : palier 25 % atteint !"));
        // The tier reward includes 10 Paladium lucky blocks, and `luckyTier` moving to 1 records
        // that this tier is now paid.
        assertEquals(10, p.getInventory().countItem(PalaBlocks.LUCKY_BLOCK_PALADIUM.asItem()));
        assertEquals(1, PalaStorage.get().data(p.getUUID()).luckyTier);
        assertTrue(p.getInventory().countItem(PalaItems.LEGENDARY_STONE_RANDOM) >= 1);
    }

    @Test
    void adminSimulationReportsTheDraw() {
        // The admin command runs 10000 simulated draws over the 71 events and reports the totals
        // on the console.
        assertTrue(Core.console(server, "pala luckytest").contains("Lucky : 71 événements, 10000 tirages"));
    }
}
