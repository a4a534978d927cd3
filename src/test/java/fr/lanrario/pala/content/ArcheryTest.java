/*
 * Tests the paladium bow. The bow machine applies one modifier per right click, taken from the
 * player's inventory, and each modifier changes a real shot. The effect arrows are also checked to
 * apply their effects to the mob they hit. The shoot helper fires a single arrow, and each shot in
 * a test comes from a spot far enough from the others that only that arrow is found.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.item.PalaBowItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Paladium bow, bow machine modifiers, and the effect arrows it shoots. */
class ArcheryTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    @Test
    void theMachinePutsRangeThenSpeedOnTheBow() {
        ServerPlayer p = TestServer.join(server, "Fletcher");
        BlockPos machine = new BlockPos(2, 64, 2);
        p.level().setBlockAndUpdate(machine, PalaBlocks.BOW_MACHINE.defaultBlockState());
        // With an empty hand the machine only explains how to use it.
        Play.useOn(p, ItemStack.EMPTY, machine);
        assertTrue(TestServer.said(p).contains("Clic droit avec un arc en paladium"));
        // Two range modifiers are placed in slot 9 and one speed modifier in slot 10.
        p.getInventory().setItem(9, new ItemStack(PalaItems.BOW_RANGE_MODIFIER, 2));
        p.getInventory().setItem(10, new ItemStack(PalaItems.BOW_SPEED_MODIFIER));
        ItemStack bow = new ItemStack(PalaItems.PALADIUM_BOW);
        // The first click applies the range modifier only.
        Play.useOn(p, bow, machine);
        assertTrue(PalaBowItem.has(bow, PalaBowItem.RANGE) && !PalaBowItem.has(bow, PalaBowItem.SPEED));
        // The bow already has range, so the second click applies speed.
        Play.useOn(p, bow, machine);
        assertTrue(PalaBowItem.has(bow, PalaBowItem.SPEED));
        TestServer.said(p);
        // The bow has both modifiers, so a third click finds nothing to apply.
        Play.useOn(p, bow, machine);
        assertTrue(TestServer.said(p).contains("Aucun modifier applicable"));
        // One modifier is used per click. Of the two range modifiers, only one was used.
        assertEquals(1, p.getInventory().getItem(9).getCount(), "one modifier a click, none wasted");
        assertTrue(p.getInventory().getItem(10).isEmpty());
    }

    /** Draws the bow for the ticks and lets go; returns the arrow shot. */
    static AbstractArrow shoot(ServerPlayer p, ItemStack bow, Item arrow, int ticks) {
        // Four arrows of the given kind are placed in slot 20 for the bow to draw from.
        p.getInventory().setItem(20, new ItemStack(arrow, 4));
        Play.use(p, bow);
        TestServer.ticks(server, ticks);
        p.releaseUsingItem();
        // Arrows are searched within 4 blocks of the shooter just after release, and exactly one
        // must be found.
        List<AbstractArrow> arrows = p.level().getEntitiesOfClass(AbstractArrow.class, p.getBoundingBox().inflate(4));
        assertEquals(1, arrows.size());
        return arrows.get(0);
    }

    @Test
    void rangeShootsFasterAndSpeedDrawsSooner() {
        ServerPlayer p = TestServer.join(server, "Archer");
        // The shooter faces yaw 90 with pitch -60, aiming upward. The three shots are fired from x
        // 30.5, 60.5 and 90.5, 30 blocks apart, so an older arrow is not inside the search box.
        p.snapTo(30.5, 64, 0.5, 90, -60);
        ItemStack range = new ItemStack(PalaItems.PALADIUM_BOW);
        PalaBowItem.apply(range, PalaBowItem.RANGE);
        // Twenty ticks of drawing gives the full draw used as the baseline.
        double fast = shoot(p, range, Items.ARROW, 20).getDeltaMovement().length();
        p.snapTo(60.5, 64, 0.5, 90, -60);
        double plain = shoot(p, new ItemStack(PalaItems.PALADIUM_BOW), Items.ARROW, 20).getDeltaMovement().length();
        // With range, the arrow leaves more than 1.3 times as fast as from a plain bow.
        assertTrue(fast > plain * 1.3, fast + " vs " + plain);
        ItemStack quick = new ItemStack(PalaItems.PALADIUM_BOW);
        PalaBowItem.apply(quick, PalaBowItem.SPEED);
        p.snapTo(90.5, 64, 0.5, 90, -60);
        double quickShot = shoot(p, quick, Items.ARROW, 14).getDeltaMovement().length();
        // With speed, a 14-tick draw gives about the same arrow speed as a 20-tick full draw on a
        // plain bow, within 0.3.
        assertEquals(plain, quickShot, 0.3, "14 ticks draw in full");
    }

    @Test
    void anEffectArrowGivesItsEffectsOnHit() {
        ServerPlayer p = TestServer.join(server, "Sniper");
        // Yaw 0 faces +z, toward the cow placed 4 blocks ahead at z 4.5.
        p.snapTo(-30.5, 64, 0.5, 0, 0);
        Mob cow = Play.spawn(p.level(), "cow", -30.5, 64, 4.5);
        shoot(p, new ItemStack(Items.BOW), PalaItems.FROST_ARROW, 20);
        // A few ticks let the arrow reach the cow.
        TestServer.ticks(server, 3);
        assertTrue(cow.hasEffect(MobEffects.SLOWNESS));
        assertTrue(cow.hasEffect(MobEffects.MINING_FATIGUE));
        // The frost arrow gives slowness and mining fatigue, but not poison.
        assertFalse(cow.hasEffect(MobEffects.POISON));
        // No arrow remains within 8 blocks of the cow, so the arrow is gone after the hit.
        assertTrue(p.level().getEntitiesOfClass(AbstractArrow.class, new AABB(cow.blockPosition()).inflate(8)).isEmpty());
    }
}
