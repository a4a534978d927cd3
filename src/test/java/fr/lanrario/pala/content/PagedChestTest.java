/*
 * A single test for the paged paladium chest: it places and opens the chest, stores a worn sword
 * and a ring on page one, turns to page two and back with clicks on the arrow slots, then runs 80
 * ticks to check the mending. Page turns swap the player's open menu, so the menu is read again
 * after each click.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Paged pala chests: 2 pages of 52 slots turned by the arrow slots; rings stored inside mend paladium gear. */
class PagedChestTest {
    @Test
    void thePagesKeepTheirOwnItemsAndRingsMendGear() {
        MinecraftServer server = TestServer.start();
        ServerPlayer p = TestServer.join(server, "Hoarder");
        // Play.place sets stone at y 63 if that spot is air and puts the chest on top, at (2, 64,
        // 2).
        BlockPos chest = Play.place(p, PalaBlocks.PALADIUM_CHEST, new BlockPos(2, 63, 2));
        Play.useOn(p, ItemStack.EMPTY, chest);
        AbstractContainerMenu first = p.containerMenu;
        ItemStack sword = new ItemStack(PalaItems.PALADIUM_SWORD);
        sword.setDamageValue(10);
        Play.put(p, 0, sword);
        Play.put(p, 1, new ItemStack(PalaItems.SMALL_RING));
        // The cursor is emptied first so the arrow click turns the page instead of dropping a
        // carried stack on the slot.
        p.containerMenu.setCarried(ItemStack.EMPTY);
        // Slot 53 turns to the next page, and the player then holds a new menu object.
        p.connection.handleContainerClick(53, 0, ContainerInput.PICKUP);
        AbstractContainerMenu second = p.containerMenu;
        assertNotSame(first, second);
        assertTrue(second.getSlot(0).getItem().isEmpty(), "page 2 is its own");
        // On page two slot 53 must be empty or refuse pickup.
        assertTrue(second.getSlot(53).getItem().isEmpty() || !second.getSlot(53).mayPickup(p));
        // Slot 52 turns back to page one, where the sword is expected in slot 0 again.
        p.connection.handleContainerClick(52, 0, ContainerInput.PICKUP);
        assertTrue(p.containerMenu.getSlot(0).getItem().is(PalaItems.PALADIUM_SWORD));

        TestServer.ticks(server, 80);
        // 80 ticks are two 40-tick periods, so the sword goes from 10 damage to 10 − 2 × 2 = 6.
        assertEquals(6, p.containerMenu.getSlot(0).getItem().getDamageValue(), "2 points each 40 ticks");
        // The ring in slot 1 started undamaged and ends at 4, the same 4 points the sword lost.
        assertEquals(4, p.containerMenu.getSlot(1).getItem().getDamageValue());
    }
}
