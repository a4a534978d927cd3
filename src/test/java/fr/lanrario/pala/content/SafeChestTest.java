/*
 * Drives one server through a single scenario, in order. The owner places a MEGA safe and fills
 * it, a player without op is turned away from opening it and from breaking it, and then an op
 * opens it. The steps depend on each other: the admin check reads the stack the owner put in slot
 * 44.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Personal safes: bound to whoever placed them; only the owner and admins open or break them. */
class SafeChestTest {
    @Test
    void onlyTheOwnerOrAnAdminOpensOrBreaksIt() {
        MinecraftServer server = TestServer.start();
        ServerPlayer owner = TestServer.join(server, "Owner");
        ServerPlayer thief = TestServer.join(server, "Thief");
        ServerPlayer admin = TestServer.join(server, "Admin");
        // Only this player is made an operator, which is what sets the admin apart from the thief.
        server.getPlayerList().op(admin.getUUID());
        BlockPos safe = Play.place(owner, PalaBlocks.MEGA_SAFE_CHEST, new BlockPos(2, 63, 2));
        Play.useOn(owner, ItemStack.EMPTY, safe);
        ChestMenu menu = assertInstanceOf(ChestMenu.class, owner.containerMenu);
        // 45 safe slots (five rows of nine) plus the 36 player inventory slots a ChestMenu adds
        // after them.
        assertEquals(45 + 36, menu.slots.size());
        // Slot 44 is the last safe slot, so the stack lands inside the safe rather than in the
        // player's inventory.
        Play.put(owner, 44, new ItemStack(Items.DIAMOND, 9));
        owner.connection.handleContainerClose();

        Play.useOn(thief, ItemStack.EMPTY, safe);
        assertTrue(TestServer.said(thief).contains("Ce coffre-fort appartient à Owner."));
        // The refused player's open menu is still their own inventory menu, so no safe menu was
        // opened.
        assertSame(thief.inventoryMenu, thief.containerMenu);
        thief.gameMode.destroyBlock(safe);
        assertTrue(owner.level().getBlockState(safe).is(PalaBlocks.MEGA_SAFE_CHEST));
        assertTrue(TestServer.said(thief).contains("impossible de le casser"));

        Play.useOn(admin, ItemStack.EMPTY, safe);
        assertEquals(9, admin.containerMenu.getSlot(44).getItem().getCount());

        // The ULTRA safe has six rows.
        BlockPos ultra = Play.place(owner, PalaBlocks.ULTRA_SAFE_CHEST, new BlockPos(4, 63, 2));
        Play.useOn(owner, ItemStack.EMPTY, ultra);
        // 54 is six rows of nine, again plus the 36 player slots.
        assertEquals(54 + 36, owner.containerMenu.slots.size());
    }
}
