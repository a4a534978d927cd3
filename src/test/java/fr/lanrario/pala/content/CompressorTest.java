/*
 * Loads a mining voidstone with 256 cobble from four inventory stacks, inserts it into the
 * compressor, and powers the compressor by setting redstone obsidian blocks beside it. obsidian()
 * sums the obsidian item entities within two blocks of a position, which is how the output is
 * seen. A rising edge compresses, while a second power source added during a steady signal does
 * nothing. Using the compressor again with an empty hand gives back the stone with the cobble that
 * was left.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.item.VoidstoneMinageItem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Cobblestone compressor: a loaded mining voidstone inside, each rising redstone edge makes obsidian of 100 cobble. */
class CompressorTest {
    static int obsidian(ServerLevel level, BlockPos pos) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream()
                .filter(e -> e.getItem().is(Items.OBSIDIAN)).mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void eachRisingEdgeCompressesTheStoneCobble() {
        MinecraftServer server = TestServer.start();
        ServerPlayer p = TestServer.join(server, "Presser");
        ServerLevel level = p.level();
        ItemStack stone = new ItemStack(PalaItems.VOIDSTONE_MINAGE);
        p.getInventory().setItem(20, stone);
        for (int i = 21; i < 25; i++) p.getInventory().setItem(i, new ItemStack(Items.COBBLESTONE, 64));
        TestServer.ticks(server, 21);
        // Four stacks of 64 give 256.
        assertEquals(256, VoidstoneMinageItem.cobble(stone));

        BlockPos pos = Play.place(p, PalaBlocks.COBBLESTONE_COMPRESSOR, new BlockPos(2, 63, 2));
        Play.useOn(p, ItemStack.EMPTY, pos);
        assertTrue(TestServer.said(p).contains("Insérez une voidstone minage chargée de cobble"));
        Play.useOn(p, stone, pos);
        assertTrue(TestServer.said(p).contains("Voidstone insérée : 256 cobbles."));
        // The inserted stack itself is emptied, so the stone now lives in the compressor.
        assertTrue(stone.isEmpty());
        Play.useOn(p, new ItemStack(PalaItems.VOIDSTONE_MINAGE), pos);
        assertTrue(TestServer.said(p).contains("Une voidstone est déjà insérée"));

        BlockPos power = pos.east();
        level.setBlockAndUpdate(power, PalaBlocks.REDSTONE_OBSIDIAN.defaultBlockState());
        // The first powered neighbour is a rising edge. It yields 2 obsidian, using 200 of the 256
        // cobble at 100 each.
        assertEquals(2, obsidian(level, pos.above()));
        // Power from a second side while the block is already powered is not a new edge.
        level.setBlockAndUpdate(pos.west(), PalaBlocks.REDSTONE_OBSIDIAN.defaultBlockState());
        assertEquals(2, obsidian(level, pos.above()), "a steady signal makes nothing more");

        Play.useOn(p, ItemStack.EMPTY, pos);
        // 256 minus the 200 compressed leaves 56 in the returned stone.
        assertEquals(56, VoidstoneMinageItem.cobble(Play.find(p, PalaItems.VOIDSTONE_MINAGE)));
    }
}
