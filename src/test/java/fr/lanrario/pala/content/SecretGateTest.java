/*
 * Places one gate and powers and unpowers it by setting and clearing redstone obsidian on its west
 * side. After each change it reads the blocks to the gate's south. The same gate is reused, so the
 * second power-up starts from the empty row the first one left.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Secret gate: powered, a bridge of up to 10 secret blocks grows ahead until something is in the way; it goes away unpowered or broken. */
class SecretGateTest {
    @Test
    void theBridgeComesAndGoesWithThePower() {
        MinecraftServer server = TestServer.start();
        ServerPlayer p = TestServer.join(server, "Gatekeeper");
        ServerLevel level = p.level();
        BlockPos gate = Play.place(p, PalaBlocks.SECRET_GATE, new BlockPos(0, 63, 2));
        level.setBlockAndUpdate(gate.west(), PalaBlocks.REDSTONE_OBSIDIAN.defaultBlockState());
        // Steps 1 to 10 south all hold bridge blocks; the message names the step that fails.
        for (int i = 1; i <= 10; i++) assertTrue(level.getBlockState(gate.south(i)).is(PalaBlocks.SECRET_BRIDGE), "step " + i);
        // Step 11 stays air, so the bridge stops at ten.
        assertTrue(level.getBlockState(gate.south(11)).isAir());
        level.setBlockAndUpdate(gate.west(), Blocks.AIR.defaultBlockState());
        for (int i = 1; i <= 10; i++) assertTrue(level.getBlockState(gate.south(i)).isAir());

        // With stone four steps out, the bridge reaches step 3 and step 5 stays empty.
        level.setBlockAndUpdate(gate.south(4), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(gate.west(), PalaBlocks.REDSTONE_OBSIDIAN.defaultBlockState());
        assertTrue(level.getBlockState(gate.south(3)).is(PalaBlocks.SECRET_BRIDGE));
        assertTrue(level.getBlockState(gate.south(5)).isAir(), "stops at the stone");
        // Breaking the gate while it is still powered clears the bridge.
        p.gameMode.destroyBlock(gate);
        assertTrue(level.getBlockState(gate.south(1)).isAir());
    }
}
