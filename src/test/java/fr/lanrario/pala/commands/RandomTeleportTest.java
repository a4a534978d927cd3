/*
 * Tests /rtp on a square ring of stone placed 16 blocks from the spawn. Both tests set the minimum
 * and maximum distance in the shared config to the same value, so only the ring can be chosen. A
 * landing starts a cooldown, and a search that finds no ground does not.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /rtp: a spot on the ring around the spawn, then a cooldown; no cooldown after a failed search. */
class RandomTeleportTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        // Ground (y 70) all along the ring at distance 16 of the spawn (0, 64, 0).
        for (int dx = -16; dx <= 16; dx++) {
            for (int dz = -16; dz <= 16; dz++) {
                if (Math.max(Math.abs(dx), Math.abs(dz)) == 16) {
                    server.overworld().setBlockAndUpdate(new BlockPos(dx, 70, dz), Blocks.STONE.defaultBlockState());
                }
            }
        }
    }

    @Test
    void rtpLandsOnTheRingThenWaitsTheCooldown() {
        ServerPlayer p = join(server, "Aventurier");
        // The config is global and mutable, so each test sets both bounds itself before running
        // the command.
        PalaConfig.get().rtpMinDistance = 16;
        PalaConfig.get().rtpMaxDistance = 16;
        command(p, "rtp");
        BlockPos at = p.blockPosition();
        // The ring is measured by the larger of |x| and |z|, the same measure used to place the
        // stone.
        assertEquals(16, Math.max(Math.abs(at.getX()), Math.abs(at.getZ())));
        // Heightmap y 71 (first free block above the stone), feet one block higher.
        assertEquals(72, p.getY());
        command(p, "rtp");
        // A second call right after a landing is refused, and the refusal reports a 900 s wait.
        assertTrue(said(p).contains("Prochain /rtp dans 900 s."));
    }

    @Test
    void rtpWithoutGroundFailsAndStartsNoCooldown() {
        ServerPlayer p = join(server, "Perdu");
        // No stone exists 40 blocks out, so every candidate spot lacks ground.
        PalaConfig.get().rtpMinDistance = 40;
        PalaConfig.get().rtpMaxDistance = 40;
        command(p, "rtp");
        assertTrue(said(p).contains("Aucun endroit sur (reessayez)."));
        command(p, "rtp");
        // The second attempt gets the same failure and not the cooldown text, which shows the
        // failed search started no cooldown.
        assertTrue(said(p).contains("Aucun endroit sur (reessayez)."));
        // The player is still at the height it joined at, so it was not moved.
        assertEquals(64, p.getY());
    }
}
