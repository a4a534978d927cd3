/*
 * Drives a test server through the Play helpers to check the portable backpack item. Using the
 * item opens a chest menu whose contents stay with the bag stack when the menu is closed and
 * reopened. A second backpack cannot be stored inside it, and the open bag cannot be picked up
 * from the hotbar. Both tests share one server started before them, and each test joins its own
 * named player.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Portable backpack: a 54-slot chest kept in the item, that takes no backpack. */
class BackpackTest {
    /**
     * Set once by start() before any test runs and shared by both tests.
     */
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    @Test
    void whatIsPutInIsFoundAgainAfterClosing() {
        ServerPlayer p = TestServer.join(server, "Hiker");
        ItemStack bag = new ItemStack(PalaItems.PORTABLE_BACKPACK);
        Play.use(p, bag);
        ChestMenu menu = assertInstanceOf(ChestMenu.class, p.containerMenu);
        // 54 backpack slots come first, then the 36 player inventory slots (27 main and 9 hotbar).
        assertEquals(54 + 36, menu.slots.size());
        ItemStack named = new ItemStack(Items.DIAMOND, 20);
        // The custom name checks that item components come back after reopening, not just the item
        // and its count.
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Tresor"));
        Play.put(p, 7, named);
        // Reopening the same bag stack after the close must show slot 7 again, so the contents are
        // not held only by the open menu.
        p.connection.handleContainerClose();
        Play.use(p, bag);
        ItemStack back = p.containerMenu.getSlot(7).getItem();
        assertEquals(20, back.getCount());
        assertEquals("Tresor", back.getHoverName().getString());
    }

    @Test
    void noBackpackGoesInsideAndTheOpenOneCannotBeMoved() {
        ServerPlayer p = TestServer.join(server, "Nester");
        ItemStack bag = new ItemStack(PalaItems.PORTABLE_BACKPACK);
        Play.use(p, bag);
        Play.put(p, 0, new ItemStack(PalaItems.PORTABLE_BACKPACK));
        // The nested backpack is refused, so slot 0 of the bag stays empty.
        assertTrue(p.containerMenu.getSlot(0).getItem().isEmpty());
        // Clear the cursor so the check after the click sees only what the hotbar click picked up.
        p.containerMenu.setCarried(ItemStack.EMPTY);
        // hotbar slot 0 is menu slot 54 + 27
        p.connection.handleContainerClick(81, 0, ContainerInput.PICKUP);
        assertTrue(p.containerMenu.getCarried().isEmpty());
        // Reference equality: hotbar slot 0 must still hold the very bag stack that was used to
        // open the menu.
        assertTrue(p.getInventory().getItem(0) == bag);
    }
}
