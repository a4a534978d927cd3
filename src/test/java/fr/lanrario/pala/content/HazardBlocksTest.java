/*
 * Checks, on one server started once for the class, that standing in hazard blocks changes a mob's
 * or player's health or effects within a tick. Each check places a block, puts an entity inside
 * it, advances the server and reads health or effects. The inside helper does this for a cow and
 * returns the health it lost. Every check uses its own x position, so blocks and cows from one
 * check stay out of another's cell.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaFluids;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Blocks that act on what stands in them: spikes by tier, sulfuric water, fake water hurts, angelic water heals. */
class HazardBlocksTest {
    /**
     * Shared by every test in the class, so the world and anything left in it persist from one
     * test to the next.
     */
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    /**
     * Places state at (x, 64, 10), spawns a cow centred in that block, runs one tick and returns
     * health before minus health after. For example, a cow going from 10 to 8 gives 2.
     */
    static float inside(ServerLevel level, net.minecraft.world.level.block.state.BlockState state, int x) {
        BlockPos pos = new BlockPos(x, 64, 10);
        level.setBlockAndUpdate(pos, state);
        Mob cow = Play.spawn(level, "cow", x + 0.5, 64, 10.5);
        float before = cow.getHealth();
        TestServer.ticks(server, 1);
        return before - cow.getHealth();
    }

    @Test
    void spikesHurtByTheirTier() {
        ServerLevel level = server.overworld();
        // Wood spikes must take exactly 2 health and iron spikes 5 in that one tick, within 1e-6.
        assertEquals(2, inside(level, PalaBlocks.WOOD_SPIKE.defaultBlockState(), 0), 1e-6);
        assertEquals(5, inside(level, PalaBlocks.IRON_SPIKE.defaultBlockState(), 4), 1e-6);
    }

    @Test
    void sulfuricWaterPoisonsAndFakeWaterHurts() {
        ServerLevel level = server.overworld();
        // Sulfuric water gets its own cell at x 8, apart from the fake-water cell at x 12 that
        // inside uses.
        level.setBlockAndUpdate(new BlockPos(8, 64, 10), PalaBlocks.SULFURIC_WATER.defaultBlockState());
        Mob cow = Play.spawn(level, "cow", 8.5, 64, 10.5);
        TestServer.ticks(server, 1);
        assertTrue(cow.hasEffect(MobEffects.POISON));
        assertEquals(2, inside(level, PalaFluids.FAKE_WATER_BLOCK.defaultBlockState(), 12), 1e-6);
    }

    @Test
    void angelicWaterHealsAPlayerAPointEverySixSeconds() {
        ServerPlayer p = TestServer.join(server, "Bather");
        p.level().setBlockAndUpdate(new BlockPos(20, 64, 20), PalaFluids.ANGELIC_WATER_BLOCK.defaultBlockState());
        // Centres the player in the angelic water block before health is lowered to 10, so the
        // very first tick already heals.
        p.snapTo(20.5, 64, 20.5, 0, 0);
        p.setHealth(10);
        TestServer.ticks(server, 1);
        assertEquals(11, p.getHealth(), 1e-6);
        // Health stays 11 through tick 101 and reaches 12 by tick 121. That is one point per 120
        // ticks, six seconds at the standard 20 ticks per second, with the first point given on
        // the first tick.
        TestServer.ticks(server, 100);
        assertEquals(11, p.getHealth(), 1e-6);
        TestServer.ticks(server, 20);
        assertEquals(12, p.getHealth(), 1e-6);
    }
}
