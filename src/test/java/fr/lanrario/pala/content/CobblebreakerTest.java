/*
 * Checks the cobblebreaker against miner job level 5. Below that level the menu does not open. At
 * level 5 the menu takes cobble in slot 0 and an upgrade in slot 7, and ticks turn the cobble into
 * particles in slots 1 to 6. Taking particles grants miner xp, and those slots refuse items. A
 * second test shows that a mining voidstone loads cobble from the inventory and, placed in slot 0,
 * has that cobble used up by the machine. Both tests share one server.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.item.VoidstoneMinageItem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Cobblebreaker: a miner of level 5 turns cobble (or a mining voidstone's) into particles, faster with an upgrade. */
class CobblebreakerTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    /**
     * Sums the counts of menu slots 1 to 6, where the particles appear.
     */
    static int particles(AbstractContainerMenu menu) {
        int n = 0;
        for (int i = 1; i <= 6; i++) n += menu.getSlot(i).getItem().getCount();
        return n;
    }

    @Test
    void cobbleBecomesParticlesThatGiveMinerXpWhenTaken() {
        ServerPlayer p = TestServer.join(server, "Breaker");
        BlockPos pos = Play.place(p, PalaBlocks.COBBLEBREAKER, new BlockPos(0, 63, 2));
        Play.job(p, "mineur", 4);
        Play.useOn(p, ItemStack.EMPTY, pos);
        assertTrue(TestServer.said(p).contains("mineur niveau 5 requis (actuel : 4)"));
        // The container menu is still the player's own inventory menu, so nothing opened.
        assertSame(p.inventoryMenu, p.containerMenu);
        Play.job(p, "mineur", 5);
        Play.useOn(p, ItemStack.EMPTY, pos);
        AbstractContainerMenu menu = p.containerMenu;
        Play.put(p, 0, new ItemStack(Items.COBBLESTONE, 64));
        Play.put(p, 7, new ItemStack(PalaItems.COBBLEBREAKER_PALADIUM_UPGRADE));
        TestServer.ticks(server, 400);
        // With the upgrade fitted, 400 ticks at one cobble per 10 ticks use 40 of the 64, leaving
        // 24.
        assertEquals(24, menu.getSlot(0).getItem().getCount(), "one cobble each 10 ticks");
        int made = particles(menu);
        // The range 6..34 brackets the 20 that half of the 40 consumed cobble would give.
        assertTrue(made > 5 && made < 35, "about half: " + made);

        double xp = PalaJobs.xpOf(p, "mineur");
        int slot = 1;
        while (menu.getSlot(slot).getItem().isEmpty()) slot++;
        int taken = menu.getSlot(slot).getItem().getCount();
        p.connection.handleContainerClick(slot, 0, ContainerInput.PICKUP);
        assertEquals(taken, menu.getCarried().getCount());
        // Taking the stack must add at least 2 xp per particle taken.
        assertTrue(PalaJobs.xpOf(p, "mineur") >= xp + 2 * taken);
        Play.put(p, slot, new ItemStack(Items.DIRT));
        // Putting dirt into a production slot leaves it empty.
        assertTrue(menu.getSlot(slot).getItem().isEmpty(), "production slots take nothing");
    }

    @Test
    void aMiningVoidstoneFeedsItsCobble() {
        ServerPlayer p = TestServer.join(server, "Voider");
        Play.job(p, "mineur", 5);
        p.snapTo(8.5, 64, 0.5, 0, 0);
        BlockPos pos = Play.place(p, PalaBlocks.COBBLEBREAKER, new BlockPos(8, 63, 2));
        Play.useOn(p, ItemStack.EMPTY, pos);
        ItemStack stone = new ItemStack(PalaItems.VOIDSTONE_MINAGE);
        // The voidstone sits in slot 30 and loose cobble in slot 31; within 21 ticks the stone
        // holds all 10.
        p.getInventory().setItem(30, stone);
        p.getInventory().setItem(31, new ItemStack(Items.COBBLESTONE, 10));
        TestServer.ticks(server, 21);
        assertEquals(10, VoidstoneMinageItem.cobble(stone));
        p.getInventory().setItem(30, ItemStack.EMPTY);
        Play.put(p, 0, stone);
        // With no upgrade fitted, this allows 40 ticks for each of the 10 cobble, plus 5 ticks.
        TestServer.ticks(server, 10 * 40 + 5);
        assertEquals(0, VoidstoneMinageItem.cobble(p.containerMenu.getSlot(0).getItem()));
    }
}
