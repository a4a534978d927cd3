/*
 * Runs four planter scenarios on one server that is started once. Each has its own player and its
 * own patch of farmland, centred at x 0, 10, -10 and 20, so the patches do not overlap. Farmland
 * is laid at y 63 and crops are read one block up, at y 64. Seeds go in inventory slot 5, and each
 * test checks how many places were planted and what is left in that slot.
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Seed planters: a size x size square of the selected seed on farmland, seeds taken, job-gated. */
class SeedPlanterTest {
    /**
     * Shared by every test in the class; set once before any of them runs.
     */
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    /**
     * Lays a square of (2*half+1) by (2*half+1) farmland centred on x,z at y 63; half 2 gives 5x5
     * = 25 blocks.
     */
    static void farmland(ServerLevel level, int x, int z, int half) {
        for (int dx = -half; dx <= half; dx++) for (int dz = -half; dz <= half; dz++)
            level.setBlockAndUpdate(new BlockPos(x + dx, 63, z + dz), Blocks.FARMLAND.defaultBlockState());
    }

    /**
     * Counts crop blocks at y 64 over the same square shape, so half 1 covers 9 places and half 2
     * covers 25.
     */
    static int planted(ServerLevel level, int x, int z, int half, Block crop) {
        int n = 0;
        for (int dx = -half; dx <= half; dx++) for (int dz = -half; dz <= half; dz++)
            if (level.getBlockState(new BlockPos(x + dx, 64, z + dz)).is(crop)) n++;
        return n;
    }

    @Test
    void aFarmerPlantsTheSquareAndSpendsOneSeedAPlace() {
        ServerPlayer p = TestServer.join(server, "Sower");
        Play.job(p, "fermier", 3);
        farmland(p.level(), 0, 5, 2);
        p.getInventory().setItem(5, new ItemStack(Items.WHEAT_SEEDS, 20));
        Play.useOn(p, new ItemStack(PalaItems.AMETHYST_SEEDPLANTER), new BlockPos(0, 63, 5));
        // The amethyst planter fills 3x3 = 9 places.
        assertEquals(9, planted(p.level(), 0, 5, 1, Blocks.WHEAT));
        // The 5x5 count minus the 9 inner places must be 0, so nothing was planted outside the
        // 3x3.
        assertEquals(0, planted(p.level(), 0, 5, 2, Blocks.WHEAT) - 9, "3x3 only");
        // One seed per planted place: 20 - 9 = 11.
        assertEquals(11, p.getInventory().getItem(5).getCount());
    }

    @Test
    void fewSeedsPlantFewPlacesAndNoneIsTold() {
        ServerPlayer p = TestServer.join(server, "Thrifty");
        Play.job(p, "fermier", 6);
        farmland(p.level(), 10, 5, 2);
        p.getInventory().setItem(5, new ItemStack(Items.WHEAT_SEEDS, 4));
        ItemStack planter = new ItemStack(PalaItems.TITANE_SEEDPLANTER);
        Play.useOn(p, planter, new BlockPos(10, 63, 5));
        // Only 4 seeds for a larger square, so exactly 4 places are planted and the slot is used
        // up.
        assertEquals(4, planted(p.level(), 10, 5, 2, Blocks.WHEAT));
        // The result is dropped; the call is made only for its effect before the second use.
        TestServer.said(p);
        // The second use has no seeds left, which brings the out-of-seed message.
        Play.useOn(p, planter, new BlockPos(10, 63, 5));
        assertTrue(TestServer.said(p).contains("Plus de « "));
    }

    @Test
    void sneakingCyclesTheSeedAndPalaSeedsPlantPalaCrops() {
        ServerPlayer p = TestServer.join(server, "Gardener");
        Play.job(p, "fermier", 3);
        farmland(p.level(), -10, 5, 1);
        ItemStack planter = new ItemStack(PalaItems.AMETHYST_SEEDPLANTER);
        p.setShiftKeyDown(true);
        // Five sneaking uses change the selected seed; after them the planter plants from fikutsi
        // seeds.
        for (int i = 0; i < 5; i++) Play.use(p, planter);
        assertTrue(TestServer.said(p).contains("Graine sélectionnée : "));
        p.setShiftKeyDown(false);
        p.getInventory().setItem(5, new ItemStack(PalaItems.FIKUTSI_SEEDS, 9));
        Play.useOn(p, planter, new BlockPos(-10, 63, 5));
        // Nine seeds for nine places empties the slot.
        assertTrue(p.getInventory().getItem(5).isEmpty());
        assertEquals(9, planted(p.level(), -10, 5, 1, PalaBlocks.FIKUTSI_STAGE0));
    }

    @Test
    void belowTheJobLevelNothingIsPlanted() {
        ServerPlayer p = TestServer.join(server, "Apprentice");
        // Level 14 is one short of the 15 the paladium planter asks for, so the refusal leaves all
        // 64 seeds.
        Play.job(p, "fermier", 14);
        farmland(p.level(), 20, 5, 3);
        p.getInventory().setItem(5, new ItemStack(Items.WHEAT_SEEDS, 64));
        Play.useOn(p, new ItemStack(PalaItems.PALADIUM_SEEDPLANTER), new BlockPos(20, 63, 5));
        assertTrue(TestServer.said(p).contains("fermier niveau 15 requis pour ce seedplanter."));
        assertEquals(64, p.getInventory().getItem(5).getCount());
    }
}
