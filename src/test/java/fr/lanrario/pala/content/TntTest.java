/*
 * Shares one server between a TNT test and a lava sponge test set far apart. The primed helper
 * finds the single PrimedTnt within one block of a position and fails if there are none or
 * several. Each TNT is lit in place, and the primed entity is checked for its pala_tnt tag; for
 * the big one, the block state it carries is checked too.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Pala TNTs: lit by flint and steel or redstone into a primed TNT that carries the block and its kind; the lava sponge soaks lava. */
class TntTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    /**
     * Asserting the count first makes sure the returned entity is the one lit at this position.
     */
    static PrimedTnt primed(ServerLevel level, BlockPos pos) {
        List<PrimedTnt> tnt = level.getEntitiesOfClass(PrimedTnt.class, new AABB(pos).inflate(1));
        assertEquals(1, tnt.size());
        return tnt.get(0);
    }

    @Test
    void flintAndSteelOrRedstoneLightItWithItsKind() {
        ServerPlayer p = TestServer.join(server, "Blaster");
        ServerLevel level = p.level();
        BlockPos big = new BlockPos(2, 64, 2);
        level.setBlockAndUpdate(big, PalaBlocks.BIG_TNT.defaultBlockState());
        ItemStack flint = new ItemStack(Items.FLINT_AND_STEEL);
        Play.useOn(p, flint, big);
        // Lighting removes the block; the primed entity takes its place.
        assertTrue(level.getBlockState(big).isAir());
        PrimedTnt tnt = primed(level, big);
        assertTrue(tnt.entityTags().contains("pala_tnt=big"));
        assertTrue(tnt.getBlockState().is(PalaBlocks.BIG_TNT));
        // Lighting costs the flint and steel one point.
        assertEquals(1, flint.getDamageValue());

        BlockPos wither = new BlockPos(8, 64, 2);
        level.setBlockAndUpdate(wither, PalaBlocks.WITHER_TNT.defaultBlockState());
        // Placing redstone obsidian beside the wither TNT is enough to light it, with no player
        // involved.
        level.setBlockAndUpdate(wither.east(), PalaBlocks.REDSTONE_OBSIDIAN.defaultBlockState());
        assertTrue(primed(level, wither).entityTags().contains("pala_tnt=wither"));
    }

    @Test
    void theLavaSpongeSoaksLavaWithinThree() {
        ServerLevel level = server.overworld();
        BlockPos sponge = new BlockPos(20, 64, 20);
        // The lava is set before the sponge, so the sponge finds it when placed.
        level.setBlockAndUpdate(sponge.offset(3, 0, 0), Blocks.LAVA.defaultBlockState());
        // Offsets (3,0,0) and (0,-2,1) are each three steps away counting every axis; (4,0,0) is
        // four.
        level.setBlockAndUpdate(sponge.offset(0, -2, 1), Blocks.LAVA.defaultBlockState());
        level.setBlockAndUpdate(sponge.offset(4, 0, 0), Blocks.LAVA.defaultBlockState());
        level.setBlockAndUpdate(sponge, PalaBlocks.LAVA_SPONGE.defaultBlockState());
        assertTrue(level.getBlockState(sponge.offset(3, 0, 0)).isAir());
        assertTrue(level.getBlockState(sponge.offset(0, -2, 1)).isAir());
        // The lava four blocks out is left alone.
        assertTrue(level.getBlockState(sponge.offset(4, 0, 0)).is(Blocks.LAVA));
    }
}
