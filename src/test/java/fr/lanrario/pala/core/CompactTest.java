/*
 * Checks /compact on a plain test server. The command turns groups of nine items into the block a
 * 3×3 recipe makes from them, pooling items across several stacks and leaving the remainder in
 * place. Results listed in compactExcluded are skipped.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /compact : les objets changés en leur forme compacte par la recette 3×3 (données vanilla : le bloc de foin). */
class CompactTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void fullGroupsAreCompactedAcrossStacksAndTheRestStays() {
        ServerPlayer p = TestServer.join(server, "Fermier");
        p.getInventory().setItem(3, new ItemStack(Items.WHEAT, 64));
        p.getInventory().setItem(20, new ItemStack(Items.WHEAT, 20));
        p.getInventory().setItem(5, new ItemStack(Items.STICK, 9));
        TestServer.command(p, "compact");
        // 64 + 20 = 84 wheat make 9 hay blocks from 81, leaving 3; the message counts the blocks
        // made.
        assertTrue(TestServer.said(p).contains("[Compact] 9 objet(s) compacté(s)."));
        assertEquals(9, p.getInventory().countItem(Items.HAY_BLOCK));
        assertEquals(3, p.getInventory().countItem(Items.WHEAT));
        // The stack of nine sticks is left as it was.
        assertEquals(9, p.getInventory().countItem(Items.STICK));
        // A second run finds only the 3 leftover wheat, fewer than nine.
        TestServer.command(p, "compact");
        assertTrue(TestServer.said(p).contains("[Compact] Rien à compacter."));
    }

    @Test
    void excludedResultsAreLeftAlone() {
        ServerPlayer p = TestServer.join(server, "Prudent");
        // 18 wheat would make 2 hay blocks if hay_block were not excluded.
        p.getInventory().setItem(0, new ItemStack(Items.WHEAT, 18));
        // The shared list is kept and put back in finally so that later tests see the usual
        // exclusions.
        List<String> before = PalaConfig.get().compactExcluded;
        PalaConfig.get().compactExcluded = List.of("minecraft:hay_block");
        try {
            TestServer.command(p, "compact");
            assertTrue(TestServer.said(p).contains("Rien à compacter."));
            assertEquals(18, p.getInventory().countItem(Items.WHEAT));
        } finally {
            PalaConfig.get().compactExcluded = before;
        }
    }
}
