/*
 * Tests the rank perks /feed and /rangement. The rank is written straight into PalaStorage before
 * each command, and one test uses a player with no rank set to check both refusals.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaStorage;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /feed and /rangement, for the legende and divinite ranks. */
class RankPerksTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void feedFillsHungerAndSaturation() {
        ServerPlayer p = join(server, "Affame");
        PalaStorage.get().data(p.getUUID()).rank = "legende";
        // The food level and saturation are lowered first, so a full refill can be seen.
        p.getFoodData().setFoodLevel(3);
        p.getFoodData().setSaturation(0F);
        command(p, "feed");
        assertTrue(said(p).contains("Vous êtes rassasié."));
        assertEquals(20, p.getFoodData().getFoodLevel());
        // Saturation is raised to 20, the same value as the food level.
        assertEquals(20F, p.getFoodData().getSaturationLevel());
    }

    @Test
    void rangementMergesAndSortsTheMainGridOnly() {
        ServerPlayer p = join(server, "Ordonne");
        PalaStorage.get().data(p.getUUID()).rank = "divinite";
        Inventory inv = p.getInventory();
        // In the player inventory, slots 0 to 8 are the hotbar and slots 9 to 35 are the main
        // grid. Slot 0 is in the hotbar and must not be touched.
        inv.setItem(0, new ItemStack(Items.STONE, 1));
        inv.setItem(9, new ItemStack(Items.STONE, 40));
        inv.setItem(15, new ItemStack(Items.DIRT, 5));
        // There are 40 + 40 = 80 stone in the main grid, which must merge into a 64 stack and a 16
        // stack.
        inv.setItem(30, new ItemStack(Items.STONE, 40));
        command(p, "rangement");
        assertTrue(said(p).contains("Inventaire rangé."));
        // After sorting, dirt comes first at slot 9, then the two stone stacks at slots 10 and 11.
        assertTrue(inv.getItem(9).is(Items.DIRT) && inv.getItem(9).getCount() == 5);
        assertTrue(inv.getItem(10).is(Items.STONE) && inv.getItem(10).getCount() == 64);
        assertTrue(inv.getItem(11).is(Items.STONE) && inv.getItem(11).getCount() == 16);
        // The slots the items came from, 15 and 30, are left empty.
        assertTrue(inv.getItem(15).isEmpty() && inv.getItem(30).isEmpty());
        // The single hotbar stone is still there and was not merged into the grid stacks.
        assertEquals(1, inv.getItem(0).getCount());
    }

    @Test
    void perksRefusedToOtherRanks() {
        // No rank is written for this player, so it is refused both perks.
        ServerPlayer p = join(server, "Simple");
        p.getFoodData().setFoodLevel(3);
        p.getInventory().setItem(20, new ItemStack(Items.DIRT, 5));
        command(p, "feed");
        assertTrue(said(p).contains("Commande réservée aux grades Légende et Divinité."));
        command(p, "rangement");
        assertTrue(said(p).contains("Commande réservée aux grades Légende et Divinité."));
        // The refused commands changed nothing: food stays at 3 and the five dirt stay in slot 20.
        assertEquals(3, p.getFoodData().getFoodLevel());
        assertEquals(5, p.getInventory().getItem(20).getCount());
    }
}
