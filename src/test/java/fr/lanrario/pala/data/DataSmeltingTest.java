/*
 * Checks the smelting recipes that ship with the mod in two ways. The furnace command turns a held
 * stack of paladium ore into as many ingots. A furnacer stone kept in the inventory turns findium
 * ore into gems by itself within one second and leaves cobblestone alone. Each test uses its own
 * player on one shared server.
 */
package fr.lanrario.pala.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les recettes de cuisson livrées : /furnace et la pierre de cuisson changent les minerais pala en lingots. */
class DataSmeltingTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void furnaceCommandSmeltsTheHeldOreStack() {
        ServerPlayer p = TestServer.join(server, "Fondeur");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaBlocks.PALADIUM_ORE.asItem(), 5));
        TestServer.command(p, "furnace");
        // The message, the ingot count and the ore count must all agree on five, so a partial
        // smelt fails at least one of these checks.
        assertTrue(TestServer.said(p).contains("Cuit : 5 x Lingot de paladium"));
        assertEquals(5, p.getInventory().countItem(PalaItems.PALADIUM_INGOT));
        assertEquals(0, p.getInventory().countItem(PalaBlocks.PALADIUM_ORE.asItem()));
    }

    @Test
    void furnacerStoneSmeltsOresButNotWhatItIgnores() {
        ServerPlayer p = TestServer.join(server, "Porteur");
        p.getInventory().add(new ItemStack(PalaItems.FURNACER_STONE));
        p.getInventory().add(new ItemStack(PalaBlocks.FINDIUM_ORE.asItem(), 3));
        p.getInventory().add(new ItemStack(Items.COBBLESTONE, 10));
        // Twenty ticks, one second, are given for the stone to act; cobblestone has a vanilla
        // smelting recipe, so its count staying at ten shows that the stone skips items it
        // ignores.
        TestServer.ticks(server, 20);
        assertEquals(3, p.getInventory().countItem(PalaItems.FINDIUM_GEM));
        assertEquals(10, p.getInventory().countItem(Items.COBBLESTONE));
    }
}
