/*
 * Covers items used from the main hand. Each test joins a player, stands it on stone at its own x
 * with a chosen yaw and pitch, and puts the item in hand. It then uses the item through useItem,
 * useItemOn or handleUseEntity. Checks read health, motion, cooldowns, durability, stack counts,
 * spawned entities, block states and chat lines. The spots sit 10 blocks apart along z 100, so the
 * blocks each test places stay apart from the others.
 */
package fr.lanrario.pala;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.core.PalaJobs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Objets utilisés en main : bâtons, bonbons, baies d'XP, pierres, dynamite, grappin, amulette, étiquette. */
class EventsItemUseTest {
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
    }

    /** Un joueur en (x, 64, z) sur de la pierre, regard (yaw, pitch), tenant {@code stack}. */
    static ServerPlayer holding(String name, int x, int z, float yaw, float pitch, ItemStack stack) {
        ServerPlayer p = TestServer.join(server, name);
        set(new BlockPos(x, 63, z), Blocks.STONE);
        // The look direction is set along with the position. Yaw -90 faces +x, which the aiming
        // tests rely on.
        p.teleportTo(level, x + 0.5, 64, z + 0.5, Set.of(), yaw, pitch, true);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        TestServer.said(p);
        return p;
    }

    static void use(ServerPlayer p) {
        // useItem is a use in the air with no block hit, so aiming items must find their target
        // along the player's own line of sight.
        p.gameMode.useItem(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    static void set(BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), 3);
    }

    @Test
    void healStickHealsCostsDurabilityAndGoesOnCooldown() {
        ServerPlayer p = holding("Soigneur", 0, 100, 0F, 0F, new ItemStack(PalaItems.HEAL_STICK));
        p.setHealth(10);
        use(p);
        // Health goes from 10 to 16, a gain of 6.
        assertEquals(16, p.getHealth());
        assertEquals(1, p.getMainHandItem().getDamageValue());
        // The second use lands inside the cooldown, so health and durability must not change.
        assertTrue(p.getCooldowns().isOnCooldown(p.getMainHandItem()));
        use(p);
        assertEquals(16, p.getHealth());
        assertEquals(1, p.getMainHandItem().getDamageValue());
    }

    @Test
    void jumpStickLaunchesAndShieldsOnlyTheNextLanding() {
        ServerPlayer p = holding("Sauteur", 10, 100, 0F, 0F, new ItemStack(PalaItems.JUMP_STICK));
        use(p);
        // 0.92 is the upward speed the stick is expected to set.
        assertEquals(0.92, p.getDeltaMovement().y, 1e-9);
        p.hurtServer(level, level.damageSources().fall(), 5);
        // The first fall damage after the jump is absorbed, so health stays at its full 20.
        assertEquals(20, p.getHealth());
        p.hurtServer(level, level.damageSources().fall(), 5);
        // The second fall takes its full 5, leaving 15, so only one landing was shielded.
        assertEquals(15, p.getHealth());
    }

    @Test
    void jobCandyFeedsTheLowestJobAndRainbowEveryJob() {
        ServerPlayer p = holding("Gourmand", 20, 100, 0F, 0F, new ItemStack(PalaItems.JOB_CANDY));
        // The 10 XP lifts mineur above the other jobs, so the candy must choose another one;
        // fermier is expected to get it.
        PalaJobs.addXp(p, "mineur", 10);
        use(p);
        assertEquals(50_000, PalaJobs.xpOf(p, "fermier"), 1e-6); // mineur avait déjà 10
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.CANDY_RAINBOW));
        use(p);
        // The list follows the order of PalaJobs.JOBS. The first entry is the earlier 10 plus the
        // rainbow's 50,000. The second is the candy's 50,000 plus the rainbow's. The rest hold the
        // rainbow's 50,000 alone.
        assertEquals(List.of(50_010.0, 100_000.0, 50_000.0, 50_000.0),
                PalaJobs.JOBS.stream().map(j -> PalaJobs.xpOf(p, j)).toList());
    }

    @Test
    void xpBerriesDropTheirExperience() {
        ServerPlayer p = holding("Cueilleur", 30, 100, 0F, 0F, new ItemStack(PalaItems.XP_BERRIES));
        use(p);
        // The experience may be split over several orbs, so the values of all orbs within a block
        // of the player are summed.
        int xp = level.getEntitiesOfClass(ExperienceOrb.class, new AABB(p.blockPosition()).inflate(1))
                .stream().mapToInt(ExperienceOrb::getValue).sum();
        assertEquals(38, xp);
        assertTrue(p.getMainHandItem().isEmpty());
    }

    @Test
    void scannersReportPlayersAndBlocksOrAskForTheHunterLevel() {
        ServerPlayer p = holding("Scanner", 40, 100, 0F, 0F, new ItemStack(PalaItems.STATS_STONE));
        use(p);
        // The count is taken from the live server because players joined by other tests stay
        // connected.
        assertTrue(TestServer.said(p).contains(server.getPlayerCount() + " joueurs connectes."));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.SPAWNER_FINDER));
        use(p);
        // A fresh player has no hunter level, so the spawner finder only asks for level 10.
        assertTrue(TestServer.said(p).contains("Chasseur niveau 10 requis."));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.CHUNK_ANALYSER));
        BlockPos ground = new BlockPos(40, 63, 100);
        // The chunk analyser acts on a clicked block, so it is used on the player's own floor.
        p.gameMode.useItemOn(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        // Block x 40, z 100 lies in chunk 40 >> 4 = 2, 100 >> 4 = 6.
        assertTrue(TestServer.said(p).contains("[Analyseur] chunk 2,6 :"));
    }

    @Test
    void dynamiteBreaksASphereAtTheAimedBlockButSparesObsidian() {
        ServerPlayer p = holding("Artificier", 50, 100, -90F, 0F, new ItemStack(PalaItems.DYNAMITE, 2));
        // With yaw -90 and pitch 0, the line of sight runs along +x at eye height, about y 65.6.
        // The first solid block it meets is this one at x 55.
        BlockPos target = new BlockPos(55, 65, 100);
        set(target, Blocks.STONE);
        set(target.above(), Blocks.STONE);
        set(target.east(), Blocks.OBSIDIAN);
        set(target.below(), Blocks.END_PORTAL_FRAME); // unbreakable
        use(p);
        // The target and the stone above it must break, while the obsidian beside it and the frame
        // below stay.
        assertTrue(level.getBlockState(target).isAir() && level.getBlockState(target.above()).isAir());
        assertTrue(level.getBlockState(target.east()).is(Blocks.OBSIDIAN));
        assertTrue(level.getBlockState(target.below()).is(Blocks.END_PORTAL_FRAME));
        // One of the two dynamite is used.
        assertEquals(1, p.getMainHandItem().getCount());
    }

    @Test
    void grappleTakesThePlayerToTheAimedFace() {
        ServerPlayer p = holding("Alpiniste", 60, 100, -90F, 0F, new ItemStack(PalaItems.GRAPPIN));
        set(new BlockPos(70, 65, 100), Blocks.STONE);
        // A solid block where the head would be: refused, the player stays put.
        set(new BlockPos(69, 66, 100), Blocks.STONE);
        use(p);
        assertTrue(TestServer.said(p).contains("Pas de place pour s'accrocher."));
        // The grapple is refused and the player stays at the spot holding() set.
        assertEquals(new Vec3(60.5, 64, 100.5), p.position());
        set(new BlockPos(69, 66, 100), Blocks.AIR);
        use(p);
        // The player lands centred in the block in front of the aimed stone's west face, feet at
        // 69,65 and head at 69,66; the grapple loses one durability point.
        assertEquals(new Vec3(69.5, 65, 100.5), p.position());
        assertEquals(1, p.getMainHandItem().getDamageValue());
    }

    @Test
    void fullCaptureStoneReleasesItsMobOnTheAimedBlock() {
        ItemStack stone = new ItemStack(PalaItems.CAPTURE_STONE_FULL);
        CompoundTag tag = new CompoundTag();
        // The full stone records the mob's entity id under pala:capture.
        tag.putString("pala:capture", "minecraft:cow");
        stone.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        ServerPlayer p = holding("Dresseur", 80, 100, -90F, 0F, stone);
        set(new BlockPos(84, 65, 100), Blocks.STONE);
        use(p);
        // The cow is expected in the block above the aimed stone at 84,65,100.
        List<Entity> cows = level.getEntitiesOfClass(Entity.class, new AABB(new BlockPos(84, 66, 100)),
                e -> e.getType() == EntityTypes.COW);
        assertEquals(1, cows.size());
        // The full stone is swapped for an empty one.
        assertEquals(1, p.getInventory().countItem(PalaItems.CAPTURE_STONE_EMPTY));
        assertEquals(0, p.getInventory().countItem(PalaItems.CAPTURE_STONE_FULL));
    }

    @Test
    void magmaAmuletGoesIntoTheOffhandChestplateOnce() {
        ServerPlayer p = holding("Forgeron", 90, 100, 0F, 0F, new ItemStack(PalaItems.MAGMA_AMULET));
        use(p);
        // Without a paladium or endium chestplate in the off hand, the amulet is refused.
        assertTrue(TestServer.said(p).contains("Tenez un plastron paladium/endium en seconde main."));
        ItemStack plate = new ItemStack(PalaItems.PALADIUM_CHESTPLATE);
        p.setItemInHand(InteractionHand.OFF_HAND, plate);
        use(p);
        // The amulet is recorded in the chestplate's custom data under amulet; getStringOr returns
        // "" when the key is missing.
        assertEquals("magma_amulet", plate.get(DataComponents.CUSTOM_DATA).copyTag().getStringOr("amulet", ""));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.MAGMA_AMULET));
        // A second amulet on the same chestplate must be refused.
        use(p);
        assertTrue(TestServer.said(p).contains("Ce plastron porte déjà une amulette de feu."));
    }

    @Test
    void endiumNametagNamesAtMostThreeMobsPerPlayer() {
        ItemStack tags = new ItemStack(PalaItems.ENDIUM_NAMETAG, 4);
        tags.set(DataComponents.CUSTOM_NAME, Component.literal("Rex"));
        ServerPlayer p = holding("Baptiseur", 100, 100, 0F, 0F, tags);
        List<Entity> cows = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Entity cow = EntityTypes.COW.spawn(level, new BlockPos(100 + i, 64, 102), EntitySpawnReason.COMMAND);
            p.connection.handleUseEntity(cow, InteractionHand.MAIN_HAND);
            cows.add(cow);
        }
        // Once the fourth cow is named, the first cow loses its name while cow 1 keeps its own.
        // All four tags are used up.
        assertNull(cows.get(0).getCustomName());
        assertEquals("Rex", cows.get(3).getCustomName().getString());
        assertTrue(p.getMainHandItem().isEmpty());
        assertFalse(cows.get(1).getCustomName() == null);
    }
}
