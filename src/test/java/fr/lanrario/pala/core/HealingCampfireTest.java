package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import fr.lanrario.pala.TestServer;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Feu de camp de soin : Régénération I près d'un feu de camp allumé, vérifié toutes les 2 s. */
class HealingCampfireTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    /**
     * Joins a player and places them dx blocks east of the block column at x, in the row z 0.
     */
    static ServerPlayer near(String name, int x, int dx) {
        ServerPlayer p = TestServer.join(server, name);
        p.teleportTo(server.overworld(), x + dx + 0.5, 70, 0.5, Set.of(), 0, 0, true);
        return p;
    }

    @Test
    void aLitCampfireInRangeGivesRegeneration() {
        PalaConfig cfg = PalaConfig.get();
        cfg.healingCampfireEnabled = true;
        server.overworld().setBlockAndUpdate(new BlockPos(3000, 70, 0), Blocks.CAMPFIRE.defaultBlockState());
        // The player stands exactly healingCampfireRadius blocks from the campfire's centre, so
        // this case checks that the radius itself counts as in range.
        ServerPlayer close = near("Proche", 3000, cfg.healingCampfireRadius);
        // Two blocks past the radius, nothing is given.
        ServerPlayer far = near("Loin", 3000, cfg.healingCampfireRadius + 2);
        ServerPlayer ghost = near("Fantome", 3000, 1);
        // A spectator one block away is still left out.
        ghost.setGameMode(GameType.SPECTATOR);
        // Forty ticks cover at least one two-second check.
        TestServer.ticks(server, 40);
        // The duration is healingCampfireSeconds × 20 ticks, with 40 ticks of slack for ticks
        // already spent. For example, 5 seconds gives 100 ± 40. With max(1, …) a zero or negative
        // setting still expects 20 ticks.
        assertEquals(Math.max(1, cfg.healingCampfireSeconds) * 20, close.getEffect(MobEffects.REGENERATION).getDuration(), 40);
        // Amplifier 0 means level I.
        assertEquals(0, close.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertFalse(far.hasEffect(MobEffects.REGENERATION));
        assertFalse(ghost.hasEffect(MobEffects.REGENERATION));
    }

    @Test
    void anUnlitCampfireOrTheSettingOffGivesNothing() {
        // LIT is set to false, so this campfire is present but out.
        server.overworld().setBlockAndUpdate(new BlockPos(3100, 70, 0), Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false));
        ServerPlayer p = near("Froid", 3100, 1);
        server.overworld().setBlockAndUpdate(new BlockPos(3200, 70, 0), Blocks.CAMPFIRE.defaultBlockState());
        ServerPlayer q = near("Eteint", 3200, 1);
        // With the setting off, even player q beside a lit campfire gets nothing.
        PalaConfig.get().healingCampfireEnabled = false;
        try {
            TestServer.ticks(server, 40);
            assertFalse(p.hasEffect(MobEffects.REGENERATION));
            assertFalse(q.hasEffect(MobEffects.REGENERATION));
        } finally {
            PalaConfig.get().healingCampfireEnabled = true;
        }
        // After the setting is turned back on, the unlit campfire still gives nothing.
        TestServer.ticks(server, 40);
        assertFalse(p.hasEffect(MobEffects.REGENERATION));
    }
}
