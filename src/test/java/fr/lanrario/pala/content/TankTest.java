/*
 * Shares one server between a block test and a pistol test. The block test fills a gold tank by
 * hand, shows that it rejects a second fluid and takes one bucket back out. It then breaks the
 * tank and places the dropped item, showing the amount is kept in the pala_tank_amount custom
 * data. The pistol test aims a player at a water source and pulls it into the one unstacked tank
 * in the inventory. It then pours the water back against a wall while sneaking.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Tanks keep buckets of one fluid and drop themselves with it; the pistol tank moves sources in and out of a carried tank. */
class TankTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    @Test
    void bucketsGoInAndOutAndABrokenTankKeepsItsContents() {
        ServerPlayer p = TestServer.join(server, "Plumber");
        ServerLevel level = p.level();
        BlockPos tank = Play.place(p, PalaBlocks.GOLD_TANK, new BlockPos(2, 63, 2));
        Play.useOn(p, new ItemStack(Items.WATER_BUCKET), tank);
        // A bucket poured in is swapped for an empty bucket in the same hand.
        assertTrue(p.getMainHandItem().is(Items.BUCKET));
        assertTrue(TestServer.said(p).contains("Tank : 1 / 35 d'eau"));
        // A second water bucket brings the tank to 2.
        Play.useOn(p, new ItemStack(Items.WATER_BUCKET), tank);
        Play.useOn(p, new ItemStack(Items.LAVA_BUCKET), tank);
        // A different fluid is refused and the lava bucket stays in hand.
        assertTrue(p.getMainHandItem().is(Items.LAVA_BUCKET));
        assertTrue(TestServer.said(p).contains("Ce tank contient déjà d'eau."));
        // Taking a bucket out brings the tank back to 1, the amount the dropped item then carries.
        Play.useOn(p, new ItemStack(Items.BUCKET), tank);
        assertTrue(p.getMainHandItem().is(Items.WATER_BUCKET));

        p.gameMode.destroyBlock(tank);
        // Searches two blocks around the broken tank for item drops.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(tank).inflate(2));
        assertEquals(1, drops.size());
        ItemStack item = drops.get(0).getItem();
        assertEquals(1, item.get(DataComponents.CUSTOM_DATA).copyTag().getIntOr("pala_tank_amount", 0));
        // Discarded so the drop is not counted or picked up later; the stack read from it is what
        // gets placed.
        drops.get(0).discard();
        BlockPos below = new BlockPos(4, 63, 2);
        level.setBlockAndUpdate(below, Blocks.STONE.defaultBlockState());
        // Placing on the stone puts the tank one block up.
        Play.useOn(p, item, below);
        BlockPos again = below.above();
        TestServer.said(p);
        Play.useOn(p, ItemStack.EMPTY, again);
        assertTrue(TestServer.said(p).contains("Tank : 1 / 35 d'eau"));
    }

    @Test
    void thePistolTakesASourceIntoTheFirstFreeTankAndPutsItBack() {
        ServerPlayer p = TestServer.join(server, "Gunner");
        ServerLevel level = p.level();
        // Stands at x -20.5 with yaw 0 and pitch 0, which looks toward +z, so the water two and a
        // half blocks ahead at eye level is in sight.
        p.snapTo(-20.5, 64, 0.5, 0, 0);
        BlockPos water = new BlockPos(-21, 65, 3);
        level.setBlockAndUpdate(water, Blocks.WATER.defaultBlockState());
        // Slot 9 holds a stack of two tanks and slot 10 holds one; only the single tank is filled,
        // matching the refusal text about unstacked tanks.
        p.getInventory().setItem(9, new ItemStack(PalaBlocks.GOLD_TANK, 2));
        ItemStack single = new ItemStack(PalaBlocks.GOLD_TANK);
        p.getInventory().setItem(10, single);
        ItemStack pistol = new ItemStack(PalaItems.PISTOL_TANK);
        Play.use(p, pistol);
        assertTrue(level.getBlockState(water).isAir());
        // The source adds 1 to the single tank's pala_tank_amount.
        assertEquals(1, single.get(DataComponents.CUSTOM_DATA).copyTag().getIntOr("pala_tank_amount", 0));
        assertTrue(TestServer.said(p).contains("Tank : 1 / 35"));

        BlockPos wall = new BlockPos(-21, 65, 5);
        level.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        p.setShiftKeyDown(true);
        Play.use(p, pistol);
        // Sneaking pours the water on the side of the wall that faces the player, one block north
        // of it.
        assertTrue(level.getBlockState(wall.north()).is(Blocks.WATER));
        // The tank drops back to 0.
        assertEquals(0, single.get(DataComponents.CUSTOM_DATA).copyTag().getIntOr("pala_tank_amount", 0));
        p.setItemInHand(InteractionHand.MAIN_HAND, pistol);
        level.setBlockAndUpdate(wall.north(), Blocks.AIR.defaultBlockState());
        // Shift is still down, so this is another pour, now with no tank holding any fluid.
        Play.use(p, pistol);
        assertTrue(TestServer.said(p).contains("Aucun tank rempli (non empilé) dans l'inventaire."));
    }
}
