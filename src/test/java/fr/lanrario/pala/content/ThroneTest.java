/*
 * Runs one scenario in order. A miner's job level is raised from 19 to 20 to pass the throne's
 * gate, and a second miner at level 25 is turned away while the seat is taken. Then the throne
 * block is removed and the server ticks so the seat can go.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Miner throne: a miner of level 20 sits on it; one at a time; the seat goes when the throne does. */
class ThroneTest {
    @Test
    void aLevelTwentyMinerSitsAloneUntilTheThroneIsGone() {
        MinecraftServer server = TestServer.start();
        ServerPlayer king = TestServer.join(server, "King");
        ServerPlayer rival = TestServer.join(server, "Rival");
        BlockPos throne = new BlockPos(2, 64, 2);
        king.level().setBlockAndUpdate(throne, PalaBlocks.MINER_THRONE.defaultBlockState());
        Play.job(king, "mineur", 19);
        Play.useOn(king, ItemStack.EMPTY, throne);
        // Level 19 is one short of 20.
        assertTrue(TestServer.said(king).contains("Mineur niveau 20 requis"));
        Play.job(king, "mineur", 20);
        Play.useOn(king, ItemStack.EMPTY, throne);
        Entity seat = king.getVehicle();
        // Sitting mounts the player on an invisible armor stand, which is the seat read here.
        assertTrue(seat instanceof ArmorStand && seat.isInvisible());
        Play.job(rival, "mineur", 25);
        Play.useOn(rival, ItemStack.EMPTY, throne);
        assertTrue(TestServer.said(rival).contains("Le trône est occupé."));
        assertFalse(rival.isPassenger());

        king.level().setBlockAndUpdate(throne, Blocks.AIR.defaultBlockState());
        // Twenty ticks, one second, give the removal time to take effect before the dismount and
        // the removal of the stand are checked.
        TestServer.ticks(server, 20);
        assertFalse(king.isPassenger());
        assertTrue(seat.isRemoved());
    }
}
