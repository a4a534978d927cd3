/*
 * Checks on its own server that the magical tool used on hardened obsidian removes the block, puts
 * one in the inventory and costs one durability point. Used on vanilla obsidian, it leaves the
 * block and costs nothing. The same tool and position serve both uses, so the damage from the
 * first is still there during the second.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Magical tool: a pala obsidian block goes straight into the inventory for one point; other blocks are left. */
class MagicalToolTest {
    @Test
    void palaObsidianIsTakenOtherBlocksAreNot() {
        MinecraftServer server = TestServer.start();
        ServerPlayer p = TestServer.join(server, "Collector");
        BlockPos pos = new BlockPos(2, 64, 2);
        p.level().setBlockAndUpdate(pos, PalaBlocks.HARDENED_OBSIDIAN.defaultBlockState());
        ItemStack tool = new ItemStack(PalaItems.MAGICAL_TOOL);
        Play.useOn(p, tool, pos);
        assertTrue(p.level().getBlockState(pos).isAir());
        assertEquals(1, Play.find(p, PalaBlocks.HARDENED_OBSIDIAN.asItem()).getCount());
        // Damage stays at 1 after the obsidian use, which shows that a refused use costs no
        // durability.
        assertEquals(1, tool.getDamageValue());
        p.level().setBlockAndUpdate(pos, Blocks.OBSIDIAN.defaultBlockState());
        Play.useOn(p, tool, pos);
        assertTrue(p.level().getBlockState(pos).is(Blocks.OBSIDIAN));
        assertEquals(1, tool.getDamageValue());
    }
}
