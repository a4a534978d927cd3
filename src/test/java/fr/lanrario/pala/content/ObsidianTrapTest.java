/*
 * Integration tests for the trap obsidians, run against one test server shared by the whole class.
 * Each case goes through mine: the block is set in the level, the joined player breaks it through
 * the server game mode, one tick runs, and the test then reads the block left at that spot or the
 * state of entities nearby. Because the level is shared, each test joins its own player and works
 * at its own x positions.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Trap obsidians: harvested with the right pickaxe, each sets off its effect where it stood. */
class ObsidianTrapTest {
    /**
     * Started once in start and reused by every test, so blocks and entities from one test stay in
     * the level for the next.
     */
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    /** The player mines the block at x with a diamond pickaxe, then one tick runs. */
    static BlockPos mine(ServerPlayer p, Block block, int x, boolean pickaxe) {
        // Every trap sits at y 64, z 6, so only x varies between calls; the first test spaces its
        // blocks two apart (0, 2, 4, 6, 8).
        BlockPos pos = new BlockPos(x, 64, 6);
        p.level().setBlockAndUpdate(pos, block.defaultBlockState());
        // With pickaxe false the hand is emptied, which is the case where the harvest fails and no
        // trap should fire.
        p.setItemInHand(InteractionHand.MAIN_HAND, pickaxe ? new ItemStack(Items.DIAMOND_PICKAXE) : ItemStack.EMPTY);
        // Breaks the block as a player would, so the trap's harvest handling runs rather than a
        // plain block removal.
        p.gameMode.destroyBlock(pos);
        TestServer.ticks(server, 1);
        return pos;
    }

    @Test
    void bigLavaSpikeAndSulfuricLeaveTheirBlock() {
        ServerPlayer p = TestServer.join(server, "Sapper");
        assertTrue(p.level().getBlockState(mine(p, PalaBlocks.BIG_OBSIDIAN, 0, true)).is(Blocks.OBSIDIAN));
        assertTrue(p.level().getBlockState(mine(p, PalaBlocks.LAVA_OBSIDIAN, 2, true)).is(Blocks.LAVA));
        assertTrue(p.level().getBlockState(mine(p, PalaBlocks.SPIKE_OBSIDIAN, 4, true)).is(PalaBlocks.IRON_SPIKE));
        assertTrue(p.level().getBlockState(mine(p, PalaBlocks.SULFURIC_OBSIDIAN, 6, true)).is(PalaBlocks.SULFURIC_WATER));
        // With no pickaxe the spot ends up air rather than obsidian, so only a harvested block
        // leaves the trap's block behind.
        assertTrue(p.level().getBlockState(mine(p, PalaBlocks.BIG_OBSIDIAN, 8, false)).isAir(), "no harvest, no trap");
    }

    @Test
    void poisonAndFrozenReachTheLivingAround() {
        ServerPlayer p = TestServer.join(server, "Victim");
        // The block at x -22 has its centre at -21.5, so the player stands one block east of it
        // and inside the effects' reach.
        p.snapTo(-20.5, 64, 6.5, 0, 0);
        // Motion starts at zero so the velocity read after the knockback trap comes from the push.
        p.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        mine(p, PalaBlocks.POISON_OBSIDIAN, -22, true);
        assertTrue(p.hasEffect(MobEffects.POISON));
        // Same x again: each call overwrites the spot, so every trap fires at the same distance
        // from the player.
        mine(p, PalaBlocks.FROZEN_OBSIDIAN, -22, true);
        // An amplifier of 6 is the seventh level of Slowness, since amplifiers count from zero.
        assertEquals(6, p.getEffect(MobEffects.SLOWNESS).getAmplifier());
        assertTrue(p.getTicksFrozen() >= 130);
        mine(p, PalaBlocks.KNOCKBACK_OBSIDIAN, -22, true);
        // The player is east of the block, so being pushed away means a positive x velocity, here
        // above 1, with an upward lift above 0.5.
        assertTrue(p.getDeltaMovement().x > 1 && p.getDeltaMovement().y > 0.5, "pushed away from the block");
    }

    @Test
    void witherObsidianJailsAWitherAndAntiAggroCalmsWithers() {
        ServerPlayer p = TestServer.join(server, "Jailer");
        p.snapTo(40.5, 64, 0.5, 0, 0);
        BlockPos pos = mine(p, PalaBlocks.WITHER_OBSIDIAN, 40, true);
        ServerLevel level = p.level();
        assertTrue(level.getBlockState(pos.offset(2, 3, 0)).is(PalaBlocks.PRISON_OBSIDIAN));
        assertTrue(level.getBlockState(pos.above(5)).is(PalaBlocks.PRISON_OBSIDIAN));
        // The block's box grown by 4 on every side spans 9 blocks each way; exactly one wither
        // must be inside it.
        List<WitherBoss> w = level.getEntitiesOfClass(WitherBoss.class, new AABB(pos).inflate(4));
        assertEquals(1, w.size());
        assertTrue(w.get(0).entityTags().contains("pala_wither=obsidian"));
        // A target is set by hand so the anti-aggro trap has one to clear.
        w.get(0).setTarget(p);
        // The wither stays near x 40 while the second trap fires at x 60, so the calming reaches a
        // wither about 20 blocks away.
        p.snapTo(60.5, 64, 0.5, 0, 0);
        mine(p, PalaBlocks.ANTI_AGGRO_OBSIDIAN, 60, true);
        assertNull(w.get(0).getTarget());
        // The wither only loses its target; it is not removed.
        assertFalse(w.get(0).isRemoved());
    }
}
