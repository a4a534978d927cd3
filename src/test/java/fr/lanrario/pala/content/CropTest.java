/*
 * Plants stage-0 fikutsi on farmland at two spots and roofs one of them with stone three blocks
 * up. It then runs 1500 ticks at a random tick speed of 4096 so that growth happens wherever light
 * allows. The lit crop must have left stage 0 while the roofed one stays. Replacing the dark
 * crop's farmland with stone then removes that crop and drops one seed.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Pala crops: a stage block per step, grown by random ticks in the light on farmland, uprooted with their seeds when the farmland goes. */
class CropTest {
    @Test
    void cropsGrowInTheLightAndAreUprootedWithoutFarmland() {
        MinecraftServer server = TestServer.start();
        ServerLevel level = server.overworld();
        BlockPos lit = new BlockPos(2, 64, 2), dark = new BlockPos(6, 64, 2);
        for (BlockPos c : new BlockPos[] {lit, dark}) {
            level.setBlockAndUpdate(c.below(), Blocks.FARMLAND.defaultBlockState());
            level.setBlockAndUpdate(c, PalaBlocks.FIKUTSI_STAGE0.defaultBlockState());
        }
        // Stone at y 67 shades the dark crop.
        level.setBlockAndUpdate(dark.above(3), Blocks.STONE.defaultBlockState());
        level.getGameRules().set(GameRules.RANDOM_TICK_SPEED, 4096, server);
        TestServer.ticks(server, 1500);
        // Random ticks are switched off again so the dark crop stays at stage 0 for the uprooting
        // check.
        level.getGameRules().set(GameRules.RANDOM_TICK_SPEED, 0, server);
        assertTrue(!level.getBlockState(lit).is(PalaBlocks.FIKUTSI_STAGE0), "grew in the light");
        assertTrue(level.getBlockState(dark).is(PalaBlocks.FIKUTSI_STAGE0), "no growth in the dark");

        level.setBlockAndUpdate(dark.below(), Blocks.STONE.defaultBlockState());
        // Two ticks give the update from the changed block below time to remove the crop.
        TestServer.ticks(server, 2);
        assertTrue(level.getBlockState(dark).isAir());
        // A stage-0 crop uprooted this way drops exactly one seed.
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(dark).inflate(1)).stream()
                .filter(e -> e.getItem().is(PalaItems.FIKUTSI_SEEDS)).mapToInt(e -> e.getItem().getCount()).sum());
    }
}
