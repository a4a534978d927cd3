/*
 * Takes one faction through the base claim controller's life in a single long test. Placement is
 * first refused without a faction, then refused with only one claimed chunk, and succeeds once a
 * 3x3 square is claimed; the faction then records the block's position. The test checks that the
 * storage keeps its contents between openings and that an outsider's click starts a siege instead
 * of opening it. A finished siege removes the block and drops only what the storage holds at that
 * moment. The siege loop runs in real time, so this test takes about two minutes.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaFactions;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Base claim controller: an officer sets it in the middle of 3x3 own chunks; members share its storage; others must hold the click to siege it. */
class BaseClaimControllerTest {
    @Test
    void placedOnlyAmidNineOwnChunksThenItsStorageIsKept() throws InterruptedException {
        MinecraftServer server = TestServer.start();
        ServerPlayer chief = TestServer.join(server, "Warlord");
        ServerPlayer raider = TestServer.join(server, "Raider");
        // x and z 328.5 is the middle of a block in chunk 20, so the 3x3 loop below covers chunks
        // 19 to 21 on both axes.
        chief.snapTo(328.5, 64, 328.5, 0, 0);
        Play.place(chief, PalaBlocks.BASE_CLAIM_CONTROLLER, new BlockPos(328, 63, 330));
        assertTrue(TestServer.said(chief).contains("BCC détruit : chef ou co-chef d'une faction requis."));

        chief.getInventory().setItem(9, new ItemStack(PalaItems.PALADIUM_INGOT, 100));
        TestServer.command(chief, "f create Citadelle");
        // Claims only the chunk the chief stands in, so the next placement still lacks the eight
        // chunks around it.
        TestServer.command(chief, "f claim");
        Play.place(chief, PalaBlocks.BASE_CLAIM_CONTROLLER, new BlockPos(328, 63, 330));
        assertTrue(TestServer.said(chief).contains("il faut un carré de 3x3 chunks claimés autour du BCC"));
        // Steps 16 blocks, one chunk width, each way from the centre, and claims all nine chunks.
        for (int cx = -1; cx <= 1; cx++) for (int cz = -1; cz <= 1; cz++) {
            chief.snapTo(328.5 + 16 * cx, 64, 328.5 + 16 * cz, 0, 0);
            TestServer.command(chief, "f claim");
        }
        chief.snapTo(328.5, 64, 328.5, 0, 0);
        BlockPos bcc = Play.place(chief, PalaBlocks.BASE_CLAIM_CONTROLLER, new BlockPos(328, 63, 330));
        assertTrue(TestServer.said(chief).contains("Base Claim Controller posé"));
        // The stored string is the dimension followed by x:y:z. y is 64 because the placement
        // targets the block at 63 and the controller goes on top of it.
        assertEquals("minecraft:overworld:328:64:330", PalaFactions.get().byName("Citadelle").bccPos);

        Play.useOn(chief, ItemStack.EMPTY, bcc);
        assertInstanceOf(ChestMenu.class, chief.containerMenu);
        Play.put(chief, 10, new ItemStack(Items.EMERALD, 12));
        chief.connection.handleContainerClose();
        // Reopening the controller shows the 12 emeralds still in slot 10, so the storage belongs
        // to the block and not to the menu.
        Play.useOn(chief, ItemStack.EMPTY, bcc);
        assertEquals(12, chief.containerMenu.getSlot(10).getItem().getCount());
        chief.connection.handleContainerClose();

        raider.snapTo(328.5, 64, 328.5, 0, 0);
        Play.useOn(raider, ItemStack.EMPTY, bcc);
        // An outsider's click only starts the hold, and the block is still standing afterwards.
        assertTrue(TestServer.said(raider).contains("maintenez le clic droit 2 min"));
        assertTrue(raider.level().getBlockState(bcc).is(PalaBlocks.BASE_CLAIM_CONTROLLER));

        // Le siège s'achève pendant qu'un membre a le stockage ouvert : tombe ce qui y est alors.
        Play.useOn(chief, ItemStack.EMPTY, bcc);
        // A shift-click moves the emeralds into the chief's inventory before the siege ends, so
        // they must not be among the drops.
        chief.connection.handleContainerClick(10, 0, ContainerInput.QUICK_MOVE);
        Play.put(chief, 11, new ItemStack(Items.DIAMOND, 3));
        // Le clic maintenu se répète tous les quarts de seconde, comme un client qui le tient.
        for (long end = System.currentTimeMillis() + 125_000; System.currentTimeMillis() < end
                && raider.level().getBlockState(bcc).is(PalaBlocks.BASE_CLAIM_CONTROLLER); ) {
            // Each use stands for one repeat of the held click. The loop stops once the block is
            // air, or after 125 s, which is a margin over the two-minute hold.
            Play.useOn(raider, ItemStack.EMPTY, bcc);
            Thread.sleep(250);
        }
        assertTrue(raider.level().getBlockState(bcc).isAir());
        // The emeralds moved out earlier are still with the chief.
        assertEquals(12, Play.find(chief, Items.EMERALD).getCount());
        List<ItemEntity> dropped = raider.level().getEntitiesOfClass(ItemEntity.class, new AABB(bcc).inflate(2));
        // Only the 3 diamonds left in the open storage drop near the broken block.
        assertEquals(List.of("3 minecraft:diamond"), dropped.stream().map(e -> e.getItem().toString()).toList());
    }
}
