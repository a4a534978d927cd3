/*
 * Drops item entities in separate x columns of the overworld, lets the server tick, and checks
 * what PalaItemStacker made of them. ground() lists the item entities still present near a column,
 * and drop() spawns n copies there with no pickup delay. The tests cover merging past the stack
 * size with a count label, picking up only what the inventory can hold, splitting the surplus off
 * when the shown item changes, and vanilla behaviour when the feature is off. Each test uses its
 * own column, so piles from different tests never meet.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundTakeItemEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Item stacker : les objets identiques au sol forment une seule pile, au-delà de la taille de pile, avec son
 * étiquette. Le ramassage passe par ItemEntity.playerTouch, ce que le jeu appelle quand un joueur marche dessus.
 */
class ItemStackerTest {
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
    }

    static List<ItemEntity> ground(int x) {
        // The box reaches 5 blocks either side of the column and y 60 to 80 around the drop height
        // of 70. Entities absorbed by a merge are left out by the isRemoved filter.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(x - 5, 60, -5, x + 5, 80, 5), e -> !e.isRemoved());
    }

    static void drop(int x, int n, ItemStack stack) {
        for (int i = 0; i < n; i++) {
            // i % 3 spreads the drops 0, 0.4 or 0.8 blocks along x. Each entity gets its own copy
            // of the stack.
            ItemEntity e = new ItemEntity(level, x + 0.5 + (i % 3) * 0.4, 70, 0.5, stack.copy(), 0, 0, 0);
            // Without this, the playerTouch calls below would be refused until the default pickup
            // delay runs out.
            e.setNoPickUpDelay();
            level.addFreshEntity(e);
        }
    }

    @Test
    void groundItemsMergeIntoOneLabelledPileBeyondTheStackSize() {
        drop(18_000, 10, new ItemStack(Items.DIRT, 64));
        drop(18_000, 2, new ItemStack(Items.STONE, 5));
        // 25 ticks give the merging time to run on the fresh entities.
        TestServer.ticks(server, 25);
        List<ItemEntity> piles = ground(18_000);
        assertEquals(2, piles.size());
        ItemEntity dirt = piles.stream().filter(e -> e.getItem().is(Items.DIRT)).findFirst().orElseThrow();
        assertEquals(64, dirt.getItem().getCount());
        // 10 × 64 = 640 dirt. The shown stack holds 64, the rest 640 - 64 = 576 is kept as extra,
        // and the label shows the total of 640.
        assertEquals(576, PalaItemStacker.extra(dirt));
        assertEquals(dirt.getItem().getHoverName().getString() + " ×640", dirt.getCustomName().getString());
        ItemEntity stone = piles.stream().filter(e -> e.getItem().is(Items.STONE)).findFirst().orElseThrow();
        // 2 × 5 = 10 stone fits in one normal stack, so it merges into a single entity.
        assertEquals(10, stone.getItem().getCount());
    }

    @Test
    void aPlayerTakesThePileInStacksAsFarAsHisBagHolds() {
        drop(18_100, 10, new ItemStack(Items.DIRT, 64));
        TestServer.ticks(server, 25);
        ItemEntity pile = ground(18_100).get(0);
        ServerPlayer p = TestServer.join(server, "Ramasseur");
        // Filling slots 0 to 29 with full stacks of sticks leaves 6 free slots in the 36-slot main
        // inventory.
        for (int i = 0; i < 30; i++) p.getInventory().setItem(i, new ItemStack(Items.STICK, 64));
        p.snapTo(pile.position());
        pile.playerTouch(p);
        // Six free slots take 6 × 64 = 384 dirt, leaving 640 - 384 = 256 on the ground.
        assertEquals(6 * 64, p.getInventory().countItem(Items.DIRT));
        // The collector's own client is told of the take.
        assertTrue(p.connection.sentPackets.stream().anyMatch(ClientboundTakeItemEntityPacket.class::isInstance));
        assertEquals(256, PalaItemStacker.total(pile));
        assertEquals(pile.getItem().getHoverName().getString() + " ×256", pile.getCustomName().getString());
        p.getInventory().clearContent();
        pile.playerTouch(p);
        // With an empty inventory the last 256 are all taken, and the now empty pile is removed.
        assertEquals(256, p.getInventory().countItem(Items.DIRT));
        assertTrue(pile.isRemoved());
    }

    @Test
    void changingTheVisibleItemLeavesTheSurplusInANewPile() {
        drop(18_200, 3, new ItemStack(Items.DIRT, 64));
        TestServer.ticks(server, 25);
        ItemEntity pile = ground(18_200).get(0);
        // 3 × 64 = 192 dirt. Replacing the shown 64 with stone leaves 192 - 64 = 128 dirt, which
        // moves to a new pile.
        pile.setItem(new ItemStack(Items.STONE, 1));
        List<ItemEntity> now = ground(18_200);
        assertEquals(2, now.size());
        ItemEntity split = now.stream().filter(e -> e.getItem().is(Items.DIRT)).findFirst().orElseThrow();
        assertEquals(128, PalaItemStacker.total(split));
        assertEquals(0, PalaItemStacker.extra(pile));
    }

    /**
     * The config is shared with the other tests, so the finally block switches stacking back on
     * even when an assertion fails.
     */
    @Test
    void turnedOffOnlyVanillaMergingRemains() {
        PalaConfig.get().itemStackEnabled = false;
        try {
            drop(18_300, 3, new ItemStack(Items.DIRT, 64));
            drop(18_300, 2, new ItemStack(Items.STONE, 5));
            TestServer.ticks(server, 45);
            // Vanilla merging stops at the stack size: the three full dirt stacks stay separate
            // and the two stone stacks merge, giving 3 + 1 = 4 entities.
            assertEquals(4, ground(18_300).size());
            assertTrue(ground(18_300).stream().allMatch(e -> PalaItemStacker.extra(e) == 0));
        } finally {
            PalaConfig.get().itemStackEnabled = true;
        }
    }
}
