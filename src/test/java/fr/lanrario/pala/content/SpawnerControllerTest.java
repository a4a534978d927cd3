/*
 * Builds three controller setups 30 blocks apart that differ only in frame block and frame count.
 * It then runs the server for a fixed time and counts rotten flesh in the chest under each
 * controller. Each setup has a chest below the controller, frames in a row three blocks south, and
 * a zombie spawner two blocks east and one up. The final use opens the controller's own menu.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;

import org.junit.jupiter.api.Test;

/** Spawner controller: framed by infused obsidian, it rolls the loot of the spawners around into the container below, faster by tier. */
class SpawnerControllerTest {
    /**
     * Sums rotten flesh over all slots, so loot split across several stacks still counts.
     */
    static int flesh(Container c) {
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) if (c.getItem(i).is(Items.ROTTEN_FLESH)) n += c.getItem(i).getCount();
        return n;
    }

    static Container controller(ServerLevel level, BlockPos pos, Block frame, int frames) {
        level.setBlockAndUpdate(pos.below(), Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(pos, PalaBlocks.SPAWNER_CONTROLLER.defaultBlockState());
        // Four frames go at x offsets -3, -1, 1 and 3, all at z +3; three frames stop at 1.
        for (int i = 0; i < frames; i++) level.setBlockAndUpdate(pos.offset(-3 + 2 * i, 0, 3), frame.defaultBlockState());
        BlockPos spawner = pos.offset(2, 1, 0);
        level.setBlockAndUpdate(spawner, Blocks.SPAWNER.defaultBlockState());
        ((SpawnerBlockEntity) level.getBlockEntity(spawner)).setEntityId(EntityTypes.ZOMBIE, level.getRandom());
        return (Container) level.getBlockEntity(pos.below());
    }

    @Test
    void theTierSetsThePaceOfTheLootRolls() {
        MinecraftServer server = TestServer.start();
        ServerPlayer p = TestServer.join(server, "Farmer");
        ServerLevel level = p.level();
        Container fast = controller(level, new BlockPos(0, 64, 0), PalaBlocks.INFUSED_OBSIDIAN_PALADIUM, 4);
        Container slow = controller(level, new BlockPos(30, 64, 0), PalaBlocks.INFUSED_OBSIDIAN_DIAMOND, 4);
        Container none = controller(level, new BlockPos(60, 64, 0), PalaBlocks.INFUSED_OBSIDIAN_PALADIUM, 3);
        // 20 * 40 + 20 = 820 ticks, 41 seconds at 20 ticks a second: room for four 10 s rolls or
        // one 40 s roll, with a second to spare.
        TestServer.ticks(server, 20 * 40 + 20);
        assertEquals(4, flesh(fast), "tier 4: every 10 s");
        assertEquals(1, flesh(slow), "tier 1: every 40 s");
        // The paladium frame, one block short, gives nothing.
        assertEquals(0, flesh(none), "three frames are not enough");

        Play.useOn(p, ItemStack.EMPTY, new BlockPos(0, 64, 0));
        // Using the controller opens a hopper-sized menu.
        assertInstanceOf(HopperMenu.class, p.containerMenu);
    }
}
