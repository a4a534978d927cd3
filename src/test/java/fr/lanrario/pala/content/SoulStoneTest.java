/*
 * Shares one server between two tests, each with its own player and ground position. The capture
 * test uses the empty stone on a named cow through the player's connection. It then uses the full
 * stone left in the hand on a stone block to release the mob. The refusal test covers two failure
 * paths: a wither that stays in the world, and a full stone made fresh with no stored mob.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Soul stone: a mob used with the empty stone is kept in it, and comes back with its state where the full stone is used. */
class SoulStoneTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    @Test
    void aCapturedMobComesBackWithItsName() {
        ServerPlayer p = TestServer.join(server, "Binder");
        Mob cow = Play.spawn(p.level(), "cow", 1.5, 64, 1.5);
        cow.setCustomName(Component.literal("Marguerite"));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.SOUL_STONE));
        // The use goes through the network handler, as a client's click on an entity would.
        p.connection.handleUseEntity(cow, InteractionHand.MAIN_HAND);
        assertTrue(cow.isRemoved());
        // The same hand now holds the full stone, which the release below uses.
        ItemStack full = p.getMainHandItem();
        assertTrue(full.is(PalaItems.SOUL_STONE_FULL));
        assertTrue(TestServer.said(p).contains("Ame capturee : Marguerite"));

        BlockPos ground = new BlockPos(5, 63, 5);
        p.level().setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        Play.useOn(p, full, ground);
        assertTrue(p.getMainHandItem().is(PalaItems.SOUL_STONE));
        // Searches one block around the space above the ground block, where the mob is expected to
        // appear.
        var back = p.level().getEntitiesOfClass(Mob.class, new AABB(ground.above()).inflate(1));
        assertEquals(1, back.size());
        assertEquals("Marguerite", back.get(0).getCustomName().getString());
        // A different UUID shows the released mob is a new entity rebuilt with the saved name, not
        // the removed cow.
        assertFalse(back.get(0).getUUID().equals(cow.getUUID()));
    }

    @Test
    void blacklistedMobsAndEmptyStonesAreRefused() {
        ServerPlayer p = TestServer.join(server, "Greedy");
        WitherBoss wither = Play.spawn(p.level(), "wither", 2.5, 64, -2.5);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.SOUL_STONE));
        p.connection.handleUseEntity(wither, InteractionHand.MAIN_HAND);
        assertTrue(TestServer.said(p).contains("trop puissant pour la Soul Stone"));
        // A refused capture leaves the wither in place.
        assertFalse(wither.isRemoved());
        BlockPos ground = new BlockPos(-5, 63, 5);
        p.level().setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        // A SOUL_STONE_FULL stack made directly holds no captured mob, so the release is refused.
        Play.useOn(p, new ItemStack(PalaItems.SOUL_STONE_FULL), ground);
        assertTrue(TestServer.said(p).contains("Cette pierre ne contient aucune ame."));
    }
}
