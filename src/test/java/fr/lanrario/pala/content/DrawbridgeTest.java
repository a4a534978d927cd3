package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

/** Drawbridge: powered, it lays one block of each slot in a line ahead; unpowered, it takes back what it laid. */
class DrawbridgeTest {
    @Test
    void poweredItLaysItsBlocksAheadThenTakesThemBack() {
        MinecraftServer server = TestServer.start();
        ServerPlayer p = TestServer.join(server, "Bridger");
        ServerLevel level = p.level();
        BlockPos bridge = Play.place(p, PalaBlocks.DRAWBRIDGE, new BlockPos(0, 63, 2));
        Play.useOn(p, ItemStack.EMPTY, bridge);
        ChestMenu menu = assertInstanceOf(ChestMenu.class, p.containerMenu);
        assertEquals(18 + 36, menu.slots.size());
        for (int i = 0; i < 3; i++) Play.put(p, i, new ItemStack(Items.DIRT, 2));
        p.connection.handleContainerClose();
        level.setBlockAndUpdate(bridge.offset(0, 0, 5), Blocks.STONE.defaultBlockState());

        level.setBlockAndUpdate(bridge.west(), PalaBlocks.REDSTONE_OBSIDIAN.defaultBlockState());
        for (int i = 1; i <= 3; i++) assertTrue(level.getBlockState(bridge.south(i)).is(Blocks.DIRT), "block " + i);
        assertTrue(level.getBlockState(bridge.south(4)).isAir(), "an empty slot ends the line");
        assertEquals(1, menu.getSlot(0).getItem().getCount());

        level.setBlockAndUpdate(bridge.south(2), Blocks.GLASS.defaultBlockState());
        level.setBlockAndUpdate(bridge.west(), Blocks.AIR.defaultBlockState());
        assertTrue(level.getBlockState(bridge.south(1)).isAir());
        assertTrue(level.getBlockState(bridge.south(2)).is(Blocks.GLASS), "only what it laid");
        assertEquals(2, menu.getSlot(0).getItem().getCount());
        assertEquals(1, menu.getSlot(1).getItem().getCount());
        // Reopened, the menu closes once the player walks far away.
        Play.useOn(p, ItemStack.EMPTY, bridge);
        assertInstanceOf(ChestMenu.class, p.containerMenu);
        p.snapTo(100.5, 64, 0.5, 0, 0);
        TestServer.ticks(server, 1);
        assertEquals(p.inventoryMenu, p.containerMenu, "menu closed from afar");
        // Une case vidée reste vide quand le bloc est rechargé : chaque pile garde sa case.
        p.snapTo(0.5, 64, 0.5, 0, 0);
        Play.useOn(p, ItemStack.EMPTY, bridge);
        p.connection.handleContainerClick(1, 0, ContainerInput.PICKUP);
        BlockEntity entity = level.getBlockEntity(bridge);
        entity.loadWithComponents(entity.saveWithoutMetadata(level.registryAccess()), level.registryAccess());
        assertTrue(menu.getSlot(1).getItem().isEmpty());
        assertEquals(2, menu.getSlot(2).getItem().getCount());
    }
}
