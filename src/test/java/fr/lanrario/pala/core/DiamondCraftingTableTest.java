/*
 * Tests a diamond crafting table whose grid is kept in the block and not in each player's menu.
 * table places the block at a given x so tests don't share a table; openAndFillTopRow opens it
 * with Core.useOn and sends real container clicks to lay wheat across the top row, which makes
 * bread. The tests then check mass crafting on shift-click of the result, that the grid survives
 * closing and reaches the next player, that it drops when the block breaks, and that a change
 * shows at once in another player's open menu.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.crafting.DiamondCraftingMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Table de craft en diamant : grille gardée dans le bloc, craft en masse au maj-clic. */
class DiamondCraftingTableTest {
    static MinecraftServer server;
    static ServerLevel level;
    /** Premier emplacement de la barre d'action dans le menu de craft. */
    static final int HOTBAR0 = 37;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
    }

    static BlockPos table(int x) {
        BlockPos pos = new BlockPos(x, 64, 1);
        level.setBlockAndUpdate(pos, PalaBlocks.DIAMOND_CRAFTING_TABLE.defaultBlockState());
        return pos;
    }

    /** Le joueur ouvre la table et pose un blé dans chaque case de la première ligne. */
    static DiamondCraftingMenu openAndFillTopRow(ServerPlayer p, BlockPos table, int wheat) {
        // Inventory slot 0 is the first hotbar slot, which the menu shows as slot HOTBAR0.
        p.getInventory().setItem(0, new ItemStack(Items.WHEAT, wheat));
        Core.useOn(p, p.getInventory().getItem(0), table);
        DiamondCraftingMenu menu = (DiamondCraftingMenu) p.containerMenu;
        // Picks up the whole stack; each right click (button 1) on slots 1 to 3 drops one wheat,
        // and the last click puts the rest back. With 64 wheat, 3 go into the grid and 61 return.
        p.connection.handleContainerClick(HOTBAR0, 0, ContainerInput.PICKUP);
        for (int slot = 1; slot <= 3; slot++) p.connection.handleContainerClick(slot, 1, ContainerInput.PICKUP);
        p.connection.handleContainerClick(HOTBAR0, 0, ContainerInput.PICKUP);
        return menu;
    }

    @Test
    void shiftClickingTheResultCraftsAgainAndAgainFromTheInventory() {
        ServerPlayer p = TestServer.join(server, "Boulanger");
        DiamondCraftingMenu menu = openAndFillTopRow(p, table(0), 64);
        assertTrue(menu.getSlot(0).getItem().is(Items.BREAD));
        // Shift-clicking the result crafts again until the wheat runs out: 3 in the grid plus 61
        // in the inventory is 64 wheat, which makes 21 bread from 63 and leaves 1 wheat.
        p.connection.handleContainerClick(0, 0, ContainerInput.QUICK_MOVE);
        assertEquals(21, p.getInventory().countItem(Items.BREAD));
        assertEquals(1, p.getInventory().countItem(Items.WHEAT));
        assertTrue(menu.getSlot(0).getItem().isEmpty());
    }

    @Test
    void theGridStaysInTheTableForTheNextPlayerAndDropsWhenItBreaks() {
        BlockPos pos = table(10);
        ServerPlayer first = TestServer.join(server, "Premier");
        openAndFillTopRow(first, pos, 3);
        first.connection.handleContainerClose();
        // The 3 wheat stay in the grid when the menu closes; none come back to the player.
        assertEquals(0, first.getInventory().countItem(Items.WHEAT));

        ServerPlayer next = TestServer.join(server, "Suivant");
        Core.useOn(next, ItemStack.EMPTY, pos);
        DiamondCraftingMenu menu = (DiamondCraftingMenu) next.containerMenu;
        assertTrue(menu.getSlot(0).getItem().is(Items.BREAD));
        // Taking the bread uses up the grid, so slot 1 is empty afterwards.
        next.connection.handleContainerClick(0, 0, ContainerInput.PICKUP);
        assertTrue(next.containerMenu.getCarried().is(Items.BREAD));
        assertTrue(menu.getSlot(1).getItem().isEmpty());
        next.connection.handleContainerClose();

        openAndFillTopRow(first, pos, 3);
        first.connection.handleContainerClose();
        // The grid is filled again with 3 wheat, then the block is broken; the 3 wheat must lie
        // within two blocks of it.
        next.gameMode.destroyBlock(pos);
        int dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2), e -> e.getItem().is(Items.WHEAT))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
        assertEquals(3, dropped);
    }

    @Test
    void aGridChangeShowsAtOnceInEveryOpenMenu() {
        BlockPos pos = table(20);
        ServerPlayer watcher = TestServer.join(server, "Spectatrice");
        // The watcher opens the table before the cook fills it, and sees the bread in its own menu
        // without any click.
        Core.useOn(watcher, ItemStack.EMPTY, pos);
        DiamondCraftingMenu seen = (DiamondCraftingMenu) watcher.containerMenu;
        ServerPlayer cook = TestServer.join(server, "Cuisinier");
        openAndFillTopRow(cook, pos, 3);
        assertTrue(seen.getSlot(0).getItem().is(Items.BREAD));
    }
}
