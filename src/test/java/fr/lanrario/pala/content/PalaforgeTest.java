/*
 * Tests for the palaforge, sharing one server. A player's miner level is set with Play.job before
 * the forge is opened: below 14 the forge refuses with a chat message, and at 14 it opens a menu
 * with gear in slot 0, fuel in slot 1 and ingots out in slot 2. Ticks are then run and the output
 * and fuel counts are read.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Palaforge: a miner of level 14 melts gear into ingots in proportion to the durability left, one fuel a piece. */
class PalaforgeTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    @Test
    void aHalfWornChestplateGivesHalfItsIngots() {
        ServerPlayer p = TestServer.join(server, "Forger");
        BlockPos pos = Play.place(p, PalaBlocks.PALAFORGE, new BlockPos(0, 63, 2));
        // Level 13 is one short of the 14 required, so the use below must be refused.
        Play.job(p, "mineur", 13);
        Play.useOn(p, ItemStack.EMPTY, pos);
        assertTrue(TestServer.said(p).contains("Palaforge verrouillee : mineur niveau 14 requis (actuel : 13)"));
        // After the refusal no menu opens, and the player's open menu is still their inventory.
        assertSame(p.inventoryMenu, p.containerMenu);
        Play.job(p, "mineur", 14);
        Play.useOn(p, ItemStack.EMPTY, pos);
        AbstractContainerMenu menu = p.containerMenu;
        ItemStack chest = new ItemStack(PalaItems.TITANE_CHESTPLATE);
        // The chestplate is left with half of its durability.
        chest.setDamageValue(chest.getMaxDamage() / 2);
        Play.put(p, 0, chest);
        Play.put(p, 1, new ItemStack(Items.COAL, 3));
        TestServer.ticks(server, 200);
        // Half the durability left yields 4 titane ingots, the half share the proportion gives.
        assertEquals(4, menu.getSlot(2).getItem().getCount());
        assertTrue(menu.getSlot(2).getItem().is(PalaItems.TITANE_INGOT));
        // Melting the piece used one of the three coal.
        assertEquals(2, menu.getSlot(1).getItem().getCount());
    }

    @Test
    void aWornOutPieceOrNoFuelMeltsNothing() {
        ServerPlayer p = TestServer.join(server, "Stuck");
        Play.job(p, "mineur", 14);
        // This player works at x 8, apart from the first test's forge at x 0.
        p.snapTo(8.5, 64, 0.5, 0, 0);
        BlockPos pos = Play.place(p, PalaBlocks.PALAFORGE, new BlockPos(8, 63, 2));
        Play.useOn(p, ItemStack.EMPTY, pos);
        AbstractContainerMenu menu = p.containerMenu;
        ItemStack sword = new ItemStack(PalaItems.PALADIUM_SWORD);
        Play.put(p, 0, sword);
        TestServer.ticks(server, 210);
        // Without fuel nothing melts in 210 ticks.
        assertTrue(menu.getSlot(2).getItem().isEmpty(), "no fuel");
        ItemStack inSlot = menu.getSlot(0).getItem();
        // The stack in the menu slot is changed in place, leaving one point of durability.
        inSlot.setDamageValue(inSlot.getMaxDamage() - 1);
        Play.put(p, 1, new ItemStack(Items.COAL));
        TestServer.ticks(server, 210);
        assertTrue(menu.getSlot(2).getItem().isEmpty(), "worn to nothing");
        // A piece worth no ingot does not use the coal either.
        assertEquals(1, menu.getSlot(1).getItem().getCount());
    }
}
