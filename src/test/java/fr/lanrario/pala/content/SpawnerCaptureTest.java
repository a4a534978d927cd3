/*
 * Breaks spawners with the cavern hammer and reads the messages each break sends. The spawner
 * helper sets a vanilla spawner and can give it a zombie. The capture helper puts a fresh hammer
 * in the main hand, clears older messages, breaks the block and returns what was said. A capture
 * takes one empty spawner from the inventory and gives a filled one, which the first test places
 * to check that the zombie came with it.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Spawner capture: the cavern hammer breaks a spawner into a filled spawner, which places it back with its mob. */
class SpawnerCaptureTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    /**
     * With withMob false the spawner keeps its default contents, which the second test uses as a
     * spawner with no soul.
     */
    static BlockPos spawner(ServerPlayer p, BlockPos pos, boolean withMob) {
        p.level().setBlockAndUpdate(pos, Blocks.SPAWNER.defaultBlockState());
        if (withMob) ((SpawnerBlockEntity) p.level().getBlockEntity(pos)).setEntityId(EntityTypes.ZOMBIE, p.getRandom());
        return pos;
    }

    static String capture(ServerPlayer p, BlockPos pos) {
        // A new hammer on each call, so its damage starts from 0.
        ItemStack hammer = new ItemStack(PalaItems.CAVERN_HAMMER);
        p.setItemInHand(InteractionHand.MAIN_HAND, hammer);
        // The result is dropped, so only the messages from the break are returned.
        TestServer.said(p);
        p.gameMode.destroyBlock(pos);
        return TestServer.said(p);
    }

    @Test
    void theSoulOfABrokenSpawnerIsPlacedBackElsewhere() {
        ServerPlayer p = TestServer.join(server, "Catcher");
        p.getInventory().setItem(10, new ItemStack(PalaItems.EMPTY_SPAWNER, 2));
        assertTrue(capture(p, spawner(p, new BlockPos(3, 64, 0), true)).contains("Âme capturée : "));
        // Of the two empty spawners, one is spent: 2 - 1 = 1.
        assertEquals(1, p.getInventory().getItem(10).getCount());
        // One break costs the hammer one point.
        assertEquals(1, p.getMainHandItem().getDamageValue());
        ItemStack filled = Play.find(p, PalaItems.FILLED_SPAWNER);
        BlockPos ground = new BlockPos(6, 63, 0);
        p.level().setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        Play.useOn(p, filled, ground);
        // Placing uses up the filled stack.
        assertTrue(filled.isEmpty());
        SpawnerBlockEntity placed = (SpawnerBlockEntity) p.level().getBlockEntity(ground.above());
        // Reads SpawnData.entity.id from the update tag; if any level is missing, the result is
        // "", which fails the match.
        assertEquals("minecraft:zombie", placed.getUpdateTag(p.level().registryAccess()).getCompound("SpawnData")
                .flatMap(d -> d.getCompound("entity")).map(e -> e.getStringOr("id", "")).orElse(""));
    }

    @Test
    void noEmptySpawnerOrNoSoulMeansNoCapture() {
        ServerPlayer p = TestServer.join(server, "Careless");
        assertTrue(capture(p, spawner(p, new BlockPos(-3, 64, 0), true)).contains("Il faut un spawner vide"));
        p.getInventory().setItem(10, new ItemStack(PalaItems.EMPTY_SPAWNER));
        assertTrue(capture(p, spawner(p, new BlockPos(-4, 64, 0), false)).contains("aucune âme"));
        // The refused capture did not spend the empty spawner.
        assertEquals(1, p.getInventory().getItem(10).getCount());
    }
}
