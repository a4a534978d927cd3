/*
 * Tests for the paladium furnace, sharing one server. open joins a player, places the furnace
 * beside them at the given x, opens it with an empty hand, checks that the menu is a DispenserMenu
 * and returns it. Each test then fills slot 0 (input), slot 1 (fuel) and, as needed, slot 2
 * (output) or slot 3 (upgrades), runs ticks and reads the counts. Each test uses its own x (0, 6,
 * 12), so the furnaces don't share a spot.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DispenserMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Paladium furnace: slot 0 smelted by the config table then by smelting recipes, fuel in slot 1, upgrades in slot 3. */
class PaladiumFurnaceTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    static AbstractContainerMenu open(String name, int x) {
        ServerPlayer p = TestServer.join(server, name);
        // The player stands 1.5 blocks from the furnace at (x, 64, 2), close enough for the menu
        // to stay open; the last test shows that walking far away closes it.
        p.snapTo(x + 0.5, 64, 0.5, 0, 0);
        BlockPos pos = Play.place(p, PalaBlocks.PALADIUM_FURNACE, new BlockPos(x, 63, 2));
        Play.useOn(p, ItemStack.EMPTY, pos);
        assertTrue(p.containerMenu instanceof DispenserMenu);
        return p.containerMenu;
    }

    @Test
    void oresSmeltFasterWithUpgradesAndCoalLastsEightItems() {
        AbstractContainerMenu menu = open("Smelter", 0);
        // open returns only the menu, so the player is looked up by name to fill its slots.
        ServerPlayer p = server.getPlayerList().getPlayerByName("Smelter");
        Play.put(p, 0, new ItemStack(PalaBlocks.PALADIUM_ORE, 3));
        Play.put(p, 1, new ItemStack(Items.COAL, 2));
        Play.put(p, 3, new ItemStack(PalaItems.FURNACE_UPGRADE, 20));
        // 3 × 40 = 120 ticks must be enough to smelt all three ores with 20 upgrades in slot 3.
        TestServer.ticks(server, 3 * 40);
        assertEquals(3, menu.getSlot(2).getItem().getCount());
        assertTrue(menu.getSlot(2).getItem().is(PalaItems.PALADIUM_INGOT));
        // Three items smelted out of two coal leave one coal, because one coal covers up to 8
        // items.
        assertEquals(1, menu.getSlot(1).getItem().getCount(), "one coal for up to 8 items");
    }

    @Test
    void anOreOutsideTheConfigUsesItsSmeltingRecipeAndAStickBurnsOnce() {
        AbstractContainerMenu menu = open("Fallback", 6);
        ServerPlayer p = server.getPlayerList().getPlayerByName("Fallback");
        // This ore is outside the config table, so the furnace falls back to its smelting recipe.
        Play.put(p, 0, new ItemStack(PalaBlocks.KISAKAY_ORE, 2));
        Play.put(p, 1, new ItemStack(Items.STICK, 1));
        TestServer.ticks(server, 400);
        // In 400 ticks only one ingot comes out, because the single stick pays for one item.
        assertEquals(1, menu.getSlot(2).getItem().getCount(), "the stick is worth one item");
        assertTrue(menu.getSlot(2).getItem().is(PalaItems.KISAKAY_INGOT));
        // The second ore stays in the input slot once the fuel is gone.
        assertEquals(1, menu.getSlot(0).getItem().getCount());
    }

    @Test
    void aForeignOutputStopsTheFurnace() {
        AbstractContainerMenu menu = open("Blocked", 12);
        ServerPlayer p = server.getPlayerList().getPlayerByName("Blocked");
        Play.put(p, 0, new ItemStack(PalaBlocks.PALADIUM_ORE, 1));
        Play.put(p, 1, new ItemStack(Items.COAL, 1));
        // Dirt in the output slot can't take the ingot, so the furnace must not start.
        Play.put(p, 2, new ItemStack(Items.DIRT, 1));
        TestServer.ticks(server, 220);
        assertEquals(1, menu.getSlot(0).getItem().getCount());
        // Neither the ore nor the coal is used while the output is blocked.
        assertEquals(1, menu.getSlot(1).getItem().getCount());
        // Walking far away closes the menu.
        p.snapTo(112.5, 64, 0.5, 0, 0);
        TestServer.ticks(server, 1);
        assertEquals(p.inventoryMenu, p.containerMenu, "menu closed from afar");
    }
}
