package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaFactions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Base claim controller: an officer sets it in the middle of 3x3 own chunks; members share its storage; others must hold the click to siege it. */
class BaseClaimControllerTest {
    @Test
    void placedOnlyAmidNineOwnChunksThenItsStorageIsKept() {
        MinecraftServer server = TestServer.start();
        ServerPlayer chief = TestServer.join(server, "Warlord");
        ServerPlayer raider = TestServer.join(server, "Raider");
        chief.snapTo(328.5, 64, 328.5, 0, 0);
        Play.place(chief, PalaBlocks.BASE_CLAIM_CONTROLLER, new BlockPos(328, 63, 330));
        assertTrue(TestServer.said(chief).contains("BCC détruit : chef ou co-chef d'une faction requis."));

        chief.getInventory().setItem(9, new ItemStack(PalaItems.PALADIUM_INGOT, 100));
        TestServer.command(chief, "f create Citadelle");
        TestServer.command(chief, "f claim");
        Play.place(chief, PalaBlocks.BASE_CLAIM_CONTROLLER, new BlockPos(328, 63, 330));
        assertTrue(TestServer.said(chief).contains("il faut un carré de 3x3 chunks claimés autour du BCC"));
        for (int cx = -1; cx <= 1; cx++) for (int cz = -1; cz <= 1; cz++) {
            chief.snapTo(328.5 + 16 * cx, 64, 328.5 + 16 * cz, 0, 0);
            TestServer.command(chief, "f claim");
        }
        chief.snapTo(328.5, 64, 328.5, 0, 0);
        BlockPos bcc = Play.place(chief, PalaBlocks.BASE_CLAIM_CONTROLLER, new BlockPos(328, 63, 330));
        assertTrue(TestServer.said(chief).contains("Base Claim Controller posé"));
        assertEquals("minecraft:overworld:328:64:330", PalaFactions.get().byName("Citadelle").bccPos);

        Play.useOn(chief, ItemStack.EMPTY, bcc);
        assertInstanceOf(ChestMenu.class, chief.containerMenu);
        Play.put(chief, 10, new ItemStack(Items.EMERALD, 12));
        chief.connection.handleContainerClose();
        Play.useOn(chief, ItemStack.EMPTY, bcc);
        assertEquals(12, chief.containerMenu.getSlot(10).getItem().getCount());
        chief.connection.handleContainerClose();

        raider.snapTo(328.5, 64, 328.5, 0, 0);
        Play.useOn(raider, ItemStack.EMPTY, bcc);
        assertTrue(TestServer.said(raider).contains("maintenez le clic droit 2 min"));
        assertTrue(raider.level().getBlockState(bcc).is(PalaBlocks.BASE_CLAIM_CONTROLLER));
    }
}
