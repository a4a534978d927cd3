/*
 * Checks four stones that act on a carried inventory, each on its own player on a shared server.
 * Every test fills slots, runs 21 ticks and then counts items with count. At the standard 20 ticks
 * per second, 21 ticks is one full second plus a tick, so the once-per-second pass has run at
 * least once. The mining voidstone test also drives both of its uses: sneak-use gives stored
 * cobblestone back, and plain use turns the stone off.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaStorage;
import fr.lanrario.pala.item.VoidstoneMinageItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Stones that work from the inventory every second: furnacer, dollars, mining voidstone, voidstone. */
class InventoryStonesTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    /**
     * Adds up the stack sizes of item over slots 0 to 35, the hotbar and main inventory, and
     * leaves out armour and offhand. An item that is absent gives 0.
     */
    static int count(Inventory inv, Item item) {
        int n = 0;
        for (int i = 0; i < 36; i++) if (inv.getItem(i).is(item)) n += inv.getItem(i).getCount();
        return n;
    }

    @Test
    void theFurnacerSmeltsOresButNotIgnoredItems() {
        ServerPlayer p = TestServer.join(server, "Smelter");
        Inventory inv = p.getInventory();
        inv.setItem(0, new ItemStack(PalaItems.FURNACER_STONE));
        inv.setItem(1, new ItemStack(PalaBlocks.PALADIUM_ORE, 10));
        inv.setItem(2, new ItemStack(Items.COBBLESTONE, 5));
        TestServer.ticks(server, 21);
        // Ten ores become ten ingots one for one, cobblestone is left alone, and the stone itself
        // stays in slot 0.
        assertEquals(10, count(inv, PalaItems.PALADIUM_INGOT));
        assertEquals(0, count(inv, PalaBlocks.PALADIUM_ORE.asItem()));
        assertEquals(5, count(inv, Items.COBBLESTONE));
        assertTrue(inv.getItem(0).is(PalaItems.FURNACER_STONE));
        // L'orbe d'XP du four, ramassée par le joueur.
        assertTrue(p.totalExperience > 0);
    }

    @Test
    void theDollarsStoneSellsJunkAndPaysEachHundred() {
        ServerPlayer p = TestServer.join(server, "Seller");
        Inventory inv = p.getInventory();
        ItemStack stone = new ItemStack(PalaItems.DOLLARS_STONE);
        inv.setItem(0, stone);
        // Seventeen stacks of 64 make 1088 cobblestone to sell. The diamond in slot 18 must not be
        // sold.
        for (int i = 1; i <= 17; i++) inv.setItem(i, new ItemStack(Items.COBBLESTONE, 64));
        inv.setItem(18, new ItemStack(Items.DIAMOND));
        TestServer.ticks(server, 21);
        // 1088 cobblestone making 108.80 $ works out to 0.10 $ each. One whole hundred is paid
        // into money, and the 8.80 $ remainder is shown as pending in the stone's first lore line.
        assertEquals(100, PalaStorage.get().data(p.getUUID()).money, 1e-9);
        assertEquals(0, count(inv, Items.COBBLESTONE));
        assertEquals(1, count(inv, Items.DIAMOND));
        assertTrue(TestServer.said(p).contains("Dollars stone : +100 $"));
        assertTrue(stone.get(DataComponents.LORE).lines().get(0).getString().contains("En attente : 8.80 $ / 100 $"));
    }

    @Test
    void theMiningVoidstoneStoresDeletesAndGivesBack() {
        ServerPlayer p = TestServer.join(server, "Quarry");
        Inventory inv = p.getInventory();
        ItemStack stone = new ItemStack(PalaItems.VOIDSTONE_MINAGE);
        inv.setItem(0, stone);
        inv.setItem(1, new ItemStack(Items.COBBLESTONE, 64));
        inv.setItem(2, new ItemStack(Items.COBBLESTONE, 36));
        inv.setItem(3, new ItemStack(Items.DIRT, 10));
        inv.setItem(4, new ItemStack(Items.TUFF, 10));
        TestServer.ticks(server, 21);
        // All 100 cobblestone (64 + 36) are counted on the stone. Dirt and tuff are deleted
        // without being stored.
        assertEquals(100, VoidstoneMinageItem.cobble(stone));
        assertEquals(0, count(inv, Items.DIRT) + count(inv, Items.TUFF) + count(inv, Items.COBBLESTONE));
        p.setShiftKeyDown(true);
        Play.use(p, stone);
        assertTrue(TestServer.said(p).contains("Voidstone : 74 blocs récupérés."));
        // Sneak-use returns one full stack of 64 and leaves 36 stored on the stone.
        assertEquals(64, count(inv, Items.COBBLESTONE));
        assertEquals(36, VoidstoneMinageItem.cobble(stone));
        p.setShiftKeyDown(false);
        // Plain use switches the stone off, so the next 21 ticks must leave the returned stack in
        // place.
        Play.use(p, stone);
        assertFalse(VoidstoneMinageItem.enabled(stone));
        TestServer.ticks(server, 21);
        assertEquals(64, count(inv, Items.COBBLESTONE), "a disabled stone takes nothing");
    }

    @Test
    void theVoidstoneDeletesCobbleAndJunk() {
        ServerPlayer p = TestServer.join(server, "Cleaner");
        Inventory inv = p.getInventory();
        // The plain voidstone sits in hotbar slot 8, and it still clears cobblestone and dirt from
        // the other slots while leaving diamonds.
        inv.setItem(8, new ItemStack(PalaItems.VOIDSTONE));
        inv.setItem(1, new ItemStack(Items.COBBLESTONE, 64));
        inv.setItem(2, new ItemStack(Items.DIRT, 3));
        inv.setItem(3, new ItemStack(Items.DIAMOND, 3));
        TestServer.ticks(server, 21);
        assertEquals(0, count(inv, Items.COBBLESTONE) + count(inv, Items.DIRT));
        assertEquals(3, count(inv, Items.DIAMOND));
    }
}
