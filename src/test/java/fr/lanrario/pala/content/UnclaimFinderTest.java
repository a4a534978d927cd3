/*
 * Two tests on one server. The first holds an orange finder among chests and reads its report
 * after 100 ticks, five seconds. The second moves a player far away, sets a green finder into an
 * iron helmet by sneak-using it, and checks that the helmet keeps scanning after the finder is
 * used up. Finder wear is read from its damage value, helmet charge from the pala_unclaim_left
 * custom data.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Unclaim finder: held, it wears a point a second and every 5 s tells where the storages are; it can be set in a helmet. */
class UnclaimFinderTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    @Test
    void heldItCountsStoragesByDirectionAndWears() {
        ServerPlayer p = TestServer.join(server, "Raider");
        // The three chests at x 20 to 22 fall in chunk x 1, the one at x 4 in chunk 0 and the one
        // at x 60 in chunk 3.
        for (int i = 0; i < 3; i++) p.level().setBlockAndUpdate(new BlockPos(20 + i, 64, 4), Blocks.CHEST.defaultBlockState());
        p.level().setBlockAndUpdate(new BlockPos(4, 64, 4), Blocks.CHEST.defaultBlockState());
        p.level().setBlockAndUpdate(new BlockPos(60, 64, 4), Blocks.CHEST.defaultBlockState());
        ItemStack finder = new ItemStack(PalaItems.UNCLAIM_FINDER_ORANGE);
        p.setItemInHand(InteractionHand.MAIN_HAND, finder);
        TestServer.said(p);
        TestServer.ticks(server, 100);
        // Four storages are counted, so the chest at x 60 is left out; 3 of 4 is 75% one chunk
        // east and 1 of 4 is 25% in the player's own chunk.
        assertTrue(TestServer.said(p).contains("[Unclaim finder] 4 stockage(s) : 75% (E 1 ch.) 25% (ici)"));
        // 100 ticks at one point a second give 5.
        assertEquals(5, finder.getDamageValue());
    }

    @Test
    void setInAHelmetItKeepsScanningUntilWornOut() {
        ServerPlayer p = TestServer.join(server, "Helmeted");
        // Far from the chests the other test placed, so the scan finds nothing.
        p.snapTo(500.5, 64, 500.5, 0, 0);
        p.setShiftKeyDown(true);
        ItemStack finder = new ItemStack(PalaItems.UNCLAIM_FINDER_GREEN);
        Play.use(p, finder);
        assertTrue(TestServer.said(p).contains("Portez un casque"));
        ItemStack helmet = new ItemStack(Items.IRON_HELMET);
        p.setItemSlot(EquipmentSlot.HEAD, helmet);
        // Damage 700 is refused with the "presque neuf" message; damage 5 below is accepted.
        finder.setDamageValue(700);
        Play.use(p, finder);
        assertTrue(TestServer.said(p).contains("presque neuf"));
        finder.setDamageValue(5);
        Play.use(p, finder);
        // Once accepted, the finder stack is used up.
        assertTrue(finder.isEmpty());
        // The hand is cleared so that the scan comes from the helmet alone.
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        TestServer.ticks(server, 100);
        // The helmet's charge is read from pala_unclaim_left after 100 ticks.
        assertEquals(8390, helmet.get(DataComponents.CUSTOM_DATA).copyTag().getIntOr("pala_unclaim_left", 0));
        assertTrue(TestServer.said(p).contains("[Unclaim finder] Rien sur 1 chunk(s)."));
    }
}
