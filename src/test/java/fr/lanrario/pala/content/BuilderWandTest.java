/*
 * Checks the amethyst builder wand on a 6x6 stone floor at y 60. Without stone in the inventory it
 * only sends a message. With 64 stone, one use covers all 36 connected tops and takes 36. With
 * only 5 stone, a second use on the new layer lays exactly 5 blocks and empties the stack.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Builder wand: one use lays a layer of the clicked block over the connected face, up to its tier and the blocks carried. */
class BuilderWandTest {
    @Test
    void aLayerGoesOnTheConnectedSurfaceWithinTheStock() {
        MinecraftServer server = TestServer.start();
        ServerPlayer p = TestServer.join(server, "Builder");
        ServerLevel level = p.level();
        // The floor spans x 0..5 and z 4..9, so the clicked block (0,60,4) is one of its corners.
        for (int x = 0; x < 6; x++) for (int z = 0; z < 6; z++) level.setBlockAndUpdate(new BlockPos(x, 60, z + 4), Blocks.STONE.defaultBlockState());
        ItemStack wand = new ItemStack(PalaItems.BUILDER_WAND_AMETHYST);
        Play.useOn(p, wand, new BlockPos(0, 60, 4));
        assertTrue(TestServer.said(p).contains("Aucun bloc « "));
        p.getInventory().setItem(9, new ItemStack(Items.STONE, 64));
        Play.useOn(p, wand, new BlockPos(0, 60, 4));
        int laid = 0;
        for (int x = 0; x < 6; x++) for (int z = 0; z < 6; z++) if (level.getBlockState(new BlockPos(x, 61, z + 4)).is(Blocks.STONE)) laid++;
        // All 36 connected faces are covered, so the amethyst tier allows at least 36 blocks per
        // use.
        assertEquals(36, laid);
        // 64 carried minus 36 laid leaves 28.
        assertEquals(28, p.getInventory().getItem(9).getCount());

        p.getInventory().setItem(9, new ItemStack(Items.STONE, 5));
        // Clicks the layer laid at y 61, so this use builds at y 62.
        Play.useOn(p, wand, new BlockPos(0, 61, 4));
        int second = 0;
        for (int x = 0; x < 6; x++) for (int z = 0; z < 6; z++) if (level.getBlockState(new BlockPos(x, 62, z + 4)).is(Blocks.STONE)) second++;
        assertEquals(5, second, "no more than carried");
        assertTrue(p.getInventory().getItem(9).isEmpty());
    }
}
