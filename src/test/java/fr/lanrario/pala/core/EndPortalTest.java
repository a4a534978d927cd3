/*
 * Tests mining End portal frames. portal builds a lit 3×3 portal east of a frame holding an eye
 * and returns the frame's position; dropped adds up the counts of one item lying within a block of
 * a position. The tests break frames through the player's game mode and read the drops and the
 * portal blocks, then check destroy progress with a plain pickaxe, with a Silk Touch pickaxe, and
 * with the config switch off.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Cadres du portail de l'End : minables à la pioche Silk Touch, ils se rendent avec leur œil et éteignent le portail. */
class EndPortalTest {
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
    }

    /** Un portail 3×3 allumé dont le cadre ouest est en x ; renvoie ce cadre. */
    static BlockPos portal(int x) {
        // The frame is at z 1 and the portal fills x+1 to x+3 by z 0 to 2, so the frame touches
        // the middle row.
        BlockPos frame = new BlockPos(x, 70, 1);
        level.setBlockAndUpdate(frame, Blocks.END_PORTAL_FRAME.defaultBlockState().setValue(EndPortalFrameBlock.HAS_EYE, true));
        for (int dx = 1; dx <= 3; dx++)
            for (int dz = 0; dz < 3; dz++) level.setBlockAndUpdate(new BlockPos(x + dx, 70, dz), Blocks.END_PORTAL.defaultBlockState());
        return frame;
    }

    static int dropped(BlockPos at, Item item) {
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(at).inflate(1));
        return items.stream().filter(e -> e.getItem().is(item)).mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void breakingALitFrameGivesFrameAndEyeAndPutsThePortalOut() {
        ServerPlayer p = TestServer.join(server, "Explorateur");
        BlockPos frame = portal(14_000);
        // A lit frame broken by a survival player gives the frame and its eye, and all nine portal
        // blocks turn to air.
        p.gameMode.destroyBlock(frame);
        assertEquals(1, dropped(frame, Items.END_PORTAL_FRAME));
        assertEquals(1, dropped(frame, Items.ENDER_EYE));
        for (int dx = 1; dx <= 3; dx++)
            for (int dz = 0; dz < 3; dz++) assertTrue(level.getBlockState(new BlockPos(14_000 + dx, 70, dz)).isAir());
    }

    @Test
    void anEmptyFrameLeavesThePortalAndCreativeDropsNothing() {
        ServerPlayer p = TestServer.join(server, "Batisseur");
        BlockPos frame = portal(14_100);
        // The frame is replaced by one without an eye; breaking it leaves the portal in place.
        level.setBlockAndUpdate(frame, Blocks.END_PORTAL_FRAME.defaultBlockState());
        p.gameMode.destroyBlock(frame);
        assertEquals(1, dropped(frame, Items.END_PORTAL_FRAME));
        assertEquals(0, dropped(frame, Items.ENDER_EYE));
        assertTrue(level.getBlockState(new BlockPos(14_101, 70, 1)).is(Blocks.END_PORTAL));
        BlockPos lit = portal(14_200);
        // In creative mode breaking a lit frame drops nothing and the portal stays.
        p.setGameMode(GameType.CREATIVE);
        p.gameMode.destroyBlock(lit);
        assertEquals(0, dropped(lit, Items.END_PORTAL_FRAME));
        assertTrue(level.getBlockState(new BlockPos(14_201, 70, 1)).is(Blocks.END_PORTAL));
    }

    @Test
    void onlyASilkTouchPickaxeMinesAFrame() {
        ServerPlayer p = TestServer.join(server, "Mineur");
        BlockPos frame = new BlockPos(14_300, 70, 0);
        BlockState state = Blocks.END_PORTAL_FRAME.defaultBlockState();
        level.setBlockAndUpdate(frame, state);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
        // Without Silk Touch the progress is 0, so the frame can never be mined.
        assertEquals(0, state.getDestroyProgress(p, level, frame), 1e-9);
        ItemStack silk = new ItemStack(Items.DIAMOND_PICKAXE);
        silk.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH), 1);
        p.setItemInHand(InteractionHand.MAIN_HAND, silk);
        float progress = state.getDestroyProgress(p, level, frame);
        // The expected progress is derived from the player's destroy speed on stone, divided by 10
        // and by 30.
        assertEquals(p.getDestroySpeed(Blocks.STONE.defaultBlockState()) / 10f / 30f, progress, 1e-6);
        assertTrue(progress > 0);
        // The config is shared by the whole server, so the finally block sets it back to true for
        // the other tests.
        PalaConfig.get().silkTouchPortalFrames = false;
        try {
            assertEquals(0, state.getDestroyProgress(p, level, frame), 1e-9);
        } finally {
            PalaConfig.get().silkTouchPortalFrames = true;
        }
    }
}
