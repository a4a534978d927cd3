/*
 * Checks that wheat planted far from the only online player grows through random ticks, and only
 * while PalaConfig's forcedChunkRandomTicks setting is on. One test plants a crop with the setting
 * on and another with it off, and restores the setting afterwards because the config is shared.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.gamerules.GameRules;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les chunks chargés loin de tout joueur reçoivent quand même leurs ticks aléatoires (forcedChunkRandomTicks). */
class ForcedChunkTicksTest {
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
        // One joined player keeps the server running with someone online; the docstring places
        // that player 50 chunks from the crops at z 800.
        TestServer.join(server, "Loin");
        // A random tick speed of 4096 makes it near certain that a crop in a ticked chunk ages
        // within 200 server ticks.
        level.getGameRules().set(GameRules.RANDOM_TICK_SPEED, 4096, server);
    }

    /** Du blé jeune sur une terre labourée, à 50 chunks du joueur. */
    static BlockPos wheat(int x) {
        BlockPos pos = new BlockPos(x, 70, 800);
        // The farmland below keeps the wheat in place and lets it grow.
        level.setBlockAndUpdate(pos.below(), Blocks.FARMLAND.defaultBlockState());
        level.setBlockAndUpdate(pos, Blocks.WHEAT.defaultBlockState());
        return pos;
    }

    @Test
    void farCropsGrowWithTheSettingOnly() {
        BlockPos grows = wheat(800);
        TestServer.ticks(server, 200);
        assertTrue(level.getBlockState(grows).getValue(CropBlock.AGE) > 0);
        // The flag is switched off only inside the try block, and the finally block turns it back
        // on, so later tests see the default.
        PalaConfig.get().forcedChunkRandomTicks = false;
        try {
            // A new plant at x 1000 starts at age 0, so any growth seen here would have happened
            // with the setting off.
            BlockPos still = wheat(1000);
            TestServer.ticks(server, 200);
            assertEquals(0, level.getBlockState(still).getValue(CropBlock.AGE));
        } finally {
            PalaConfig.get().forcedChunkRandomTicks = true;
        }
    }
}
