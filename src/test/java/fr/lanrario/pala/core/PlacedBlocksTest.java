/*
 * Checks the record of blocks placed by players. A placement made through a used item is
 * remembered for that position and dimension, while a placement the game refuses leaves nothing
 * recorded. Both tests share one server and work at separate positions.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Mémoire des blocs posés par les joueurs (mixin sur BlockItem.place). */
class PlacedBlocksTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void aBlockAPlayerPlacesIsRememberedPerDimension() {
        ServerPlayer p = TestServer.join(server, "Macon");
        ServerLevel level = p.level();
        BlockPos ground = new BlockPos(4, 63, 4);
        level.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        // Dirt used on the stone lands in the block above, which is the position checked as
        // placed.
        Core.useOn(p, new ItemStack(Items.DIRT, 2), ground);
        assertTrue(level.getBlockState(ground.above()).is(Blocks.DIRT));
        assertTrue(PalaPlacedBlocks.isPlaced(level, ground.above()));
        // The stone was set directly rather than placed by a player, so it is not recorded.
        assertFalse(PalaPlacedBlocks.isPlaced(level, ground));
        // The same coordinates in the Nether are not recorded, so records are kept per dimension.
        assertFalse(PalaPlacedBlocks.isPlaced(server.getLevel(net.minecraft.world.level.Level.NETHER), ground.above()));
    }

    @Test
    void aRefusedPlacementIsNotRemembered() {
        ServerPlayer p = TestServer.join(server, "Maladroit");
        ServerLevel level = p.level();
        BlockPos ground = new BlockPos(8, 63, 8);
        level.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(ground.above(), Blocks.STONE.defaultBlockState());
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.DIRT));
        // Clic sur la face du dessous, dans un bloc déjà plein.
        p.gameMode.useItemOn(p, level, p.getMainHandItem(), net.minecraft.world.InteractionHand.MAIN_HAND,
                new net.minecraft.world.phys.BlockHitResult(net.minecraft.world.phys.Vec3.atCenterOf(ground.above()),
                        net.minecraft.core.Direction.DOWN, ground.above(), false));
        assertTrue(level.getBlockState(ground).is(Blocks.STONE));
        assertFalse(PalaPlacedBlocks.isPlaced(level, ground));
    }
}
