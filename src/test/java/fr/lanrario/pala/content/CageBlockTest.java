/*
 * Checks the 2x2x2 cage block. Placing it fills eight cells whose PART value encodes each cell's
 * offset from the origin. Breaking any cell clears all eight, and placement fails when any cell of
 * the cube is taken. The second test sets up an owner and partner pair in PalaStorage and shows
 * that clicks on different cells all act on the one cage: a request accepted by command, a refusal
 * for a stranger, feeding with bread, and release. Both tests share one server started before
 * them.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaStorage;
import fr.lanrario.pala.machine.PalaCageBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The cage block: a 2x2x2 cube placed and broken whole, whose every part routes its use to the cage at its origin. */
class CageBlockTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    @Test
    void placedWholeBrokenWholeAndRefusedWithoutRoom() {
        ServerPlayer p = TestServer.join(server, "Mason");
        ServerLevel level = p.level();
        BlockPos origin = Play.place(p, PalaBlocks.CAGE, new BlockPos(-6, 63, -6));
        for (int part = 0; part < 8; part++) {
            // PART bits map to offsets: bit 0 is x, bit 1 is z and bit 2 is y. For example, part 5
            // (binary 101) is offset (1,1,0).
            BlockPos at = origin.offset(part & 1, part >> 2 & 1, part >> 1 & 1);
            assertEquals(part, level.getBlockState(at).getValue(PalaCageBlock.PART));
            // origin() reverses that mapping from any cell's position and state.
            assertEquals(origin, PalaCageBlock.origin(at, level.getBlockState(at)));
        }
        // Breaking only the top far corner (part 7) must clear the whole cube.
        p.gameMode.destroyBlock(origin.offset(1, 1, 1));
        for (int part = 0; part < 8; part++) assertTrue(level.getBlockState(origin.offset(part & 1, part >> 2 & 1, part >> 1 & 1)).isAir());

        // A placement on origin.below() would put the new cube's origin at the old origin. The
        // stone at offset (1,1,0) fills its part-5 cell.
        level.setBlockAndUpdate(origin.offset(1, 1, 0), Blocks.STONE.defaultBlockState());
        Play.place(p, PalaBlocks.CAGE, origin.below());
        assertTrue(level.getBlockState(origin).isAir(), "no room for the cube");
    }

    @Test
    void anyPartOpensFeedsAndReleasesTheCageAtItsOrigin() {
        ServerPlayer owner = TestServer.join(server, "Owner");
        ServerPlayer partner = TestServer.join(server, "Partner");
        ServerPlayer stranger = TestServer.join(server, "Stranger");
        // Both players are marked adult, and the partner's data names the owner, before the cage
        // is used.
        PalaStorage.get().data(owner.getUUID()).adult = "yes";
        PalaStorage.get().data(partner.getUUID()).adult = "yes";
        PalaStorage.get().data(partner.getUUID()).owner = owner.getUUID().toString();
        PalaStorage.get().data(partner.getUUID()).ownerName = "Owner";
        BlockPos origin = Play.place(owner, PalaBlocks.CAGE, new BlockPos(2, 63, 2));
        BlockPos top = origin.offset(1, 1, 1);
        // The result is ignored here, so the next check sees only the reply to the click.
        TestServer.said(owner);

        // The click is on the top corner, not on the origin, yet it sends the request.
        Play.useOn(owner, ItemStack.EMPTY, top);
        assertTrue(TestServer.said(owner).contains("Demande envoyée à Owner's"));
        TestServer.command(partner, "couple cage accept");
        PalaStorage.CageData cage = PalaStorage.get().data(partner.getUUID()).cage;
        assertEquals("caged", cage.state);
        // The stored cage coordinates are the origin even though the request came from the top
        // cell.
        assertEquals(origin, new BlockPos(cage.x, cage.y, cage.z));

        Play.useOn(stranger, ItemStack.EMPTY, origin.offset(1, 0, 0));
        // The stranger clicks a bottom cell other than the origin and is refused.
        assertTrue(TestServer.said(stranger).contains("Cette cage est occupée."));

        partner.getFoodData().setFoodLevel(10);
        ItemStack bread = new ItemStack(Items.BREAD, 2);
        Play.useOn(owner, bread, origin.offset(0, 1, 1));
        // One of the two breads is used, and the partner's food rises above 10.
        assertEquals(1, bread.getCount());
        assertTrue(partner.getFoodData().getFoodLevel() > 10);

        Play.useOn(owner, ItemStack.EMPTY, origin.offset(0, 1, 0));
        // Release works from yet another cell, (0,1,0).
        assertTrue(TestServer.said(owner).contains("Tu as fait sortir Owner's"));
    }
}
