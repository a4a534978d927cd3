/*
 * Tests /top and /bottom in single block columns, with each test using its own x and z so the
 * columns do not interfere. Blocks are placed with put, a command is run, and ticks are advanced
 * past the 5 second delay before the landing spot is checked. The refusal cases cover standing at
 * the surface, lava as the surface, /top in the Nether, and a column with no floor.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static fr.lanrario.pala.TestServer.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /top and /bottom: the surface or the lowest safe floor of the column, after 5 seconds. */
class TopBottomTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    /**
     * Places a block in the overworld of the shared server.
     */
    static void put(int x, int y, int z, BlockState state) {
        server.overworld().setBlockAndUpdate(new BlockPos(x, y, z), state);
    }

    @Test
    void topRisesToTheSurfaceAfterFiveSeconds() {
        ServerPlayer p = join(server, "Spéléo");
        p.teleportTo(10.5, 64, 10.5);
        // A single stone at y 80 above the player becomes the surface of the column.
        put(10, 80, 10, Blocks.STONE.defaultBlockState());
        command(p, "top");
        assertTrue(said(p).contains("Teleportation dans 5 secondes..."));
        // At 95 ticks, which is less than 100 (5 s at 20 ticks per second), the player is still at
        // 64.
        ticks(server, 95);
        assertEquals(64, p.getY());
        ticks(server, 10);
        // The player stands on top of the stone, one block above it at y 81.
        assertEquals(new Vec3(10.5, 81, 10.5), p.position());
        assertTrue(said(p).contains("Retour a la surface."));
    }

    @Test
    void topRefusedOnTheSurfaceOverLavaAndUnderACeiling() {
        ServerPlayer p = join(server, "Prudent");
        p.teleportTo(20.5, 64, 20.5);
        // Nothing is above the player in this column, so it already counts as the surface.
        command(p, "top");
        assertTrue(said(p).contains("Vous etes deja a la surface."));
        // With lava as the highest block, the surface is refused as dangerous.
        put(20, 80, 20, Blocks.LAVA.defaultBlockState());
        command(p, "top");
        assertTrue(said(p).contains("Surface dangereuse (lave)."));
        // The player is made an operator at level 4 so the /nether command can be run.
        server.getPlayerList().op(p.getUUID(), 4);
        command(p, "nether");
        command(p, "top");
        assertTrue(said(p).contains("/top indisponible dans cette dimension."));
    }

    @Test
    void bottomGoesToTheLowestSafeFloor() {
        ServerPlayer p = join(server, "Plongeur");
        p.teleportTo(30.5, 64, 30.5);
        // The column holds magma at y -20 and stone at y 10 and y 40.
        put(30, -20, 30, Blocks.MAGMA_BLOCK.defaultBlockState());
        put(30, 10, 30, Blocks.STONE.defaultBlockState());
        put(30, 40, 30, Blocks.STONE.defaultBlockState());
        command(p, "bottom");
        assertTrue(said(p).contains("Teleportation dans 5 secondes..."));
        ticks(server, 105);
        // The player lands on the stone at y 10, at y 11. The magma further down is not chosen,
        // and neither is the higher stone at y 40.
        assertEquals(new Vec3(30.5, 11, 30.5), p.position());
        assertTrue(said(p).contains("Descente au plus bas."));
    }

    @Test
    void bottomRefusedWithoutAFloorBelow() {
        ServerPlayer p = join(server, "Flotteur");
        // No block is placed in this column, so there is nothing to stand on below.
        p.teleportTo(40.5, 64, 40.5);
        command(p, "bottom");
        assertTrue(said(p).contains("Aucun endroit plus bas ou se poser."));
    }
}
