/*
 * A single test for the paladium hopper. It sets chests above and below, fills two slots of the
 * top chest, places the hopper between them and checks after each 8-tick period that exactly one
 * whole stack has moved down.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Paladium hopper: every 8 ticks one whole stack goes from the container above to the one below. */
class PaladiumHopperTest {
    @Test
    void oneStackMovesDownEveryEightTicks() {
        MinecraftServer server = TestServer.start();
        ServerPlayer p = TestServer.join(server, "Piper");
        ServerLevel level = p.level();
        BlockPos hopper = new BlockPos(2, 65, 2);
        // Both chests are in place and the top one is filled before the hopper is set, so the
        // first period starts with stacks ready to move.
        level.setBlockAndUpdate(hopper.below(), Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(hopper.above(), Blocks.CHEST.defaultBlockState());
        Container top = (Container) level.getBlockEntity(hopper.above());
        Container bottom = (Container) level.getBlockEntity(hopper.below());
        // Two stacks in slots 3 and 5 let the test tell one moved stack from two.
        top.setItem(3, new ItemStack(Items.IRON_INGOT, 40));
        top.setItem(5, new ItemStack(Items.GOLD_INGOT, 7));
        level.setBlockAndUpdate(hopper, PalaBlocks.PALADIUM_HOPPER.defaultBlockState());
        // After the first 8 ticks all 40 iron ingots from slot 3 have moved at once into bottom
        // slot 0, while the gold waits.
        TestServer.ticks(server, 8);
        assertTrue(top.getItem(3).isEmpty());
        assertEquals(40, bottom.getItem(0).getCount());
        assertEquals(7, top.getItem(5).getCount(), "one stack a period");
        // The second period moves the 7 gold ingots into bottom slot 1, leaving the top chest
        // empty.
        TestServer.ticks(server, 8);
        assertTrue(top.isEmpty());
        assertEquals(7, bottom.getItem(1).getCount());
    }
}
