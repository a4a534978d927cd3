/*
 * Tests that felling a tree with an axe makes the whole trunk fall at once and that its loose
 * leaves drop on a delay. It starts the shared test server and turns random ticks off. It then
 * builds a three-log oak column with a natural leaf on top and a persistent leaf beside it. It
 * calls `Core.useOn` with a diamond axe on the block under the trunk and breaks only the bottom
 * log. Finally it checks the leaves on both sides of the two-second mark.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.gamerules.GameRules;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Après l'abattage d'un arbre à la hache, les feuilles qui ne tiennent plus à aucune bûche tombent 2 s plus tard. */
class LeafDecayTest {
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
        // Pas de ticks aléatoires : seules les feuilles détruites par le mod disparaissent.
        level.getGameRules().set(GameRules.RANDOM_TICK_SPEED, 0, server);
    }

    @Test
    void orphanLeavesFallTwoSecondsAfterTheTreeIsFelled() {
        ServerPlayer p = TestServer.join(server, "Bucheron");
        BlockPos base = new BlockPos(15_000, 70, 0);
        // The logs fill base, base+1 and base+2, so the natural leaf at base+3 sits directly on
        // the top log.
        for (int y = 0; y < 3; y++) level.setBlockAndUpdate(base.above(y), Blocks.OAK_LOG.defaultBlockState());
        BlockPos loose = base.above(3);
        BlockPos kept = base.above(2).east(2);
        level.setBlockAndUpdate(loose, Blocks.OAK_LEAVES.defaultBlockState());
        // `PERSISTENT` marks this leaf like a player-placed one, and the last assertion expects it
        // to survive even though it loses its log too.
        level.setBlockAndUpdate(kept, Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
        Core.useOn(p, new ItemStack(Items.DIAMOND_AXE), base.below());
        p.gameMode.destroyBlock(base);
        // Only the bottom log was broken, so an empty block two above it shows the whole column
        // went in one break.
        assertTrue(level.getBlockState(base.above(2)).isAir());
        // 38 ticks is just under 40 (2 s at 20 ticks per second), so the loose leaf must still be
        // there.
        TestServer.ticks(server, 38);
        assertTrue(level.getBlockState(loose).is(Blocks.OAK_LEAVES));
        // Three more ticks bring the total to 41, past the 40-tick mark, so by now the leaf must
        // have fallen.
        TestServer.ticks(server, 3);
        assertTrue(level.getBlockState(loose).isAir());
        assertTrue(level.getBlockState(kept).is(Blocks.OAK_LEAVES));
    }
}
