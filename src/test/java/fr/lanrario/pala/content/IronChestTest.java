/*
 * Checks iron-chest blocks on a shared server through a player's own actions: placing, opening
 * menus, moving items and sneak-using upgrade items on a placed chest. Upgrade items are looked up
 * by path in the pala namespace through upgrade. Each test gets its own player from player and
 * works at its own x, so chests never sit in the same block. Menu sizes are the chest's slots plus
 * the 36 player slots.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.ironchest.DirtChestBook;
import fr.lanrario.pala.ironchest.IronChestBlockEntity;
import fr.lanrario.pala.ironchest.IronChestMenu;
import fr.lanrario.pala.ironchest.IronChestType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Iron-chest tiers: placed facing the player, opened, upgraded in place with their contents. */
class IronChestTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    /**
     * Resolves an item in the pala namespace by its path and wraps one of it in a stack, so tests
     * can name upgrade items by id.
     */
    static ItemStack upgrade(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("pala", id)));
    }

    /**
     * Joins a player and centres it on x with yaw 90. In the game's convention that looks west,
     * which is why chests these players place face east.
     */
    static ServerPlayer player(String name, int x) {
        ServerPlayer p = TestServer.join(server, name);
        p.snapTo(x + 0.5, 64, 0.5, 90, 0);
        return p;
    }

    @Test
    void anIronChestUpgradedToGoldKeepsItsContentsAndFacing() {
        ServerPlayer p = player("Keeper", 0);
        BlockPos pos = Play.place(p, PalaBlocks.IRON_CHEST, new BlockPos(0, 63, 2));
        assertEquals(Direction.EAST, p.level().getBlockState(pos).getValue(ChestBlock.FACING));
        Play.useOn(p, ItemStack.EMPTY, pos);
        IronChestMenu menu = assertInstanceOf(IronChestMenu.class, p.containerMenu);
        // 54 chest slots plus 36 player slots, so an iron chest holds 54.
        assertEquals(54 + 36, menu.slots.size());
        // Fills slot 53, the last iron-chest slot, so the upgrade must carry contents over by
        // index right up to the end.
        Play.put(p, 53, new ItemStack(Items.DIAMOND, 64));
        p.connection.handleContainerClose();
        ItemStack up = upgrade("iron_gold_chest_upgrade");
        // Upgrades apply only on sneak-use, so shift is held for the upgrade and released before
        // the plain reopen.
        p.setShiftKeyDown(true);
        assertEquals(InteractionResult.SUCCESS, Play.useOn(p, up, pos));
        assertTrue(p.level().getBlockState(pos).is(PalaBlocks.GOLD_CHEST));
        assertEquals(Direction.EAST, p.level().getBlockState(pos).getValue(ChestBlock.FACING));
        assertTrue(up.isEmpty());
        p.setShiftKeyDown(false);
        Play.useOn(p, ItemStack.EMPTY, pos);
        // The gold menu has 81 + 36 slots, and the 64 diamonds are still in slot 53.
        assertEquals(81 + 36, p.containerMenu.slots.size());
        assertEquals(64, ((IronChestMenu) p.containerMenu).container().getItem(53).getCount());
    }

    @Test
    void anOpenChestOrAnotherTierRefusesTheUpgrade() {
        ServerPlayer viewer = player("Viewer", 4);
        ServerPlayer p = player("Upgrader", 4);
        BlockPos pos = Play.place(p, PalaBlocks.IRON_CHEST, new BlockPos(4, 63, 2));
        // The viewer keeps the chest open, so the upgrade must answer FAIL and leave the upgrade
        // stack at one.
        Play.useOn(viewer, ItemStack.EMPTY, pos);
        ItemStack up = upgrade("iron_gold_chest_upgrade");
        p.setShiftKeyDown(true);
        assertEquals(InteractionResult.FAIL, Play.useOn(p, up, pos));
        assertEquals(1, up.getCount());
        viewer.connection.handleContainerClose();
        // Once the chest is closed, a gold-to-diamond upgrade used on an iron chest answers PASS
        // rather than FAIL, and the block stays iron.
        assertEquals(InteractionResult.PASS, Play.useOn(p, upgrade("gold_diamond_chest_upgrade"), pos));
        assertTrue(p.level().getBlockState(pos).is(PalaBlocks.IRON_CHEST));
    }

    @Test
    void aSingleWoodenChestBecomesAnIronChest() {
        ServerPlayer p = player("Woody", -4);
        BlockPos pos = new BlockPos(-4, 64, 2);
        // Apples go in slot 26, the last of a single chest's 27 slots, and must be found at the
        // same index in the iron chest that replaces it.
        p.level().setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        ((Container) p.level().getBlockEntity(pos)).setItem(26, new ItemStack(Items.APPLE, 5));
        p.setShiftKeyDown(true);
        Play.useOn(p, upgrade("wood_iron_chest_upgrade"), pos);
        IronChestBlockEntity chest = assertInstanceOf(IronChestBlockEntity.class, p.level().getBlockEntity(pos));
        assertSame(IronChestType.IRON, chest.type());
        assertEquals(5, chest.getItem(26).getCount());
    }

    @Test
    void aDirtChestHoldsItsBookThenOnlyDirtAndNeverDropsTheBook() {
        ServerPlayer p = player("Digger", 8);
        BlockPos pos = Play.place(p, PalaBlocks.DIRT_CHEST, new BlockPos(8, 63, 2));
        IronChestBlockEntity chest = (IronChestBlockEntity) p.level().getBlockEntity(pos);
        // A freshly placed dirt chest starts with its book in slot 0.
        assertTrue(DirtChestBook.is(chest.getItem(0)));
        // Breaking the chest as the player must leave no dropped item within 2 blocks that carries
        // the book.
        p.gameMode.destroyBlock(pos);
        assertTrue(p.level().getBlockState(pos).isAir());
        assertTrue(p.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream()
                .noneMatch(e -> DirtChestBook.is(e.getItem())));
        pos = Play.place(p, PalaBlocks.DIRT_CHEST, new BlockPos(9, 63, 2));
        chest = (IronChestBlockEntity) p.level().getBlockEntity(pos);
        Play.useOn(p, ItemStack.EMPTY, pos);
        // Picks the book up from slot 0 onto the cursor, which empties the slot so the test can
        // see what it accepts.
        p.connection.handleContainerClick(0, 0, ContainerInput.PICKUP);
        assertTrue(DirtChestBook.is(p.containerMenu.getCarried()));
        // Slot 0 turns stone away and stays empty, then takes dirt.
        Play.put(p, 0, new ItemStack(Items.STONE));
        assertTrue(chest.getItem(0).isEmpty());
        Play.put(p, 0, new ItemStack(Items.DIRT));
        assertTrue(chest.getItem(0).is(Items.DIRT));
    }
}
