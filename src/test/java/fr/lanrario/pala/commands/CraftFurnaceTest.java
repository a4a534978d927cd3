/*
 * Starts one shared test server and runs /craft and /furnace as freshly joined players. It checks
 * the menu that opens, the chat answer, and the hands and inventory afterwards.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /craft (a crafting grid anywhere) and /furnace (off hand, refusals). */
class CraftFurnaceTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void craftOpensACraftingGridAwayFromATable() {
        ServerPlayer p = join(server, "Artisan");
        command(p, "craft");
        assertTrue(p.containerMenu instanceof CraftingMenu);
        // The grid is still valid for a player who stands nowhere near a crafting table.
        assertTrue(p.containerMenu.stillValid(p));
    }

    @Test
    void furnaceSmeltsTheOffHandWhenTheMainHandIsEmpty() {
        ServerPlayer p = join(server, "Fondeur");
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.RAW_GOLD, 2));
        command(p, "furnace");
        String text = said(p);
        // Two raw gold in the off hand give two gold ingots and 2 XP, and the off hand is left
        // empty.
        assertTrue(text.contains("Cuit : 2 x ") && text.contains("(+2 XP)"), text);
        assertTrue(p.getOffhandItem().isEmpty());
        assertEquals(2, p.getInventory().countItem(Items.GOLD_INGOT));
    }

    @Test
    void furnaceRefusesEmptyHandsAndUnsmeltableItems() {
        ServerPlayer p = join(server, "Maladroit");
        // With both hands empty, the command answers Aucun item en main.
        command(p, "furnace");
        String text = said(p);
        assertTrue(text.contains("Aucun item en main."), text);
        // Sticks cannot be smelted: the refusal names the item and all 4 stay in the main hand.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK, 4));
        command(p, "furnace");
        text = said(p);
        assertTrue(text.contains("Cet item ne peut pas etre cuit : "), text);
        assertEquals(4, p.getMainHandItem().getCount());
    }
}
