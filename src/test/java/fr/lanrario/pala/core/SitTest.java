/*
 * Tests sitting: a sneaking player right-clicks the top of a block and is seated only when she
 * releases sneak, on an invisible armor stand tagged pala_seat that goes away once she stands up.
 * player sets the gender by command, stands the player on stone at (x, 63, 0) and starts sneaking,
 * so every test begins from that pose. The second test shows that a male player, a block overhead
 * or a wait of 61 ticks each leads to no seat.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** S'asseoir : accroupie + clic droit sur le dessus d'un bloc, puis relâcher. */
class SitTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    static ServerPlayer player(String name, String gender, int x) {
        ServerPlayer p = TestServer.join(server, name);
        TestServer.command(p, "gender " + gender);
        p.teleportTo(x + 0.5, 64, 0.5);
        p.level().setBlockAndUpdate(new BlockPos(x, 63, 0), Blocks.STONE.defaultBlockState());
        p.setShiftKeyDown(true);
        TestServer.said(p);
        return p;
    }

    @Test
    void releasingSneakSitsHerOnAnInvisibleSeatThatGoesWhenSheStands() {
        ServerPlayer p = player("Assise", "female", 10);
        Core.useOn(p, ItemStack.EMPTY, new BlockPos(10, 63, 0));
        // After one tick she is still sneaking, so she is not riding anything yet.
        TestServer.ticks(server, 1);
        assertFalse(p.isPassenger());
        p.setShiftKeyDown(false);
        TestServer.ticks(server, 1);
        ArmorStand seat = (ArmorStand) p.getVehicle();
        assertTrue(seat.isInvisible() && seat.entityTags().contains("pala_seat"));
        // The seat sits at y 62.125, lower than the player's feet at y 64.
        assertEquals(62.125, seat.getY(), 1e-9);
        p.stopRiding();
        // Ten ticks after she dismounts, the seat must be removed.
        TestServer.ticks(server, 10);
        assertTrue(seat.isRemoved());
    }

    @Test
    void noSeatForOtherGendersWithoutRoomOrAfterThreeSeconds() {
        ServerPlayer man = player("Debout", "male", 20);
        Core.useOn(man, ItemStack.EMPTY, new BlockPos(20, 63, 0));
        man.setShiftKeyDown(false);
        TestServer.ticks(server, 1);
        assertFalse(man.isPassenger());

        ServerPlayer roofed = player("Plafond", "female", 30);
        // Stone at y 64 fills the block where the player stands, so there is no room, and the
        // refusal comes as soon as she uses the block.
        roofed.level().setBlockAndUpdate(new BlockPos(30, 64, 0), Blocks.STONE.defaultBlockState());
        Core.useOn(roofed, ItemStack.EMPTY, new BlockPos(30, 63, 0));
        assertTrue(TestServer.said(roofed).contains("Pas assez de place pour t'asseoir ici."));

        ServerPlayer slow = player("Lente", "female", 40);
        Core.useOn(slow, ItemStack.EMPTY, new BlockPos(40, 63, 0));
        // 61 ticks, just over three seconds at 20 ticks per second, outlast the window in which
        // releasing sneak would seat her.
        TestServer.ticks(server, 61);
        slow.setShiftKeyDown(false);
        TestServer.ticks(server, 1);
        assertFalse(slow.isPassenger());
    }
}
