/*
 * Exercises the mod's block handlers on a live test server. Each test places its player at its own
 * spot in the overworld and builds the blocks it needs with setBlock. It then acts through the
 * player's game mode with destroyBlock and useItemOn, as a client click would. Results are read
 * back from block states, dropped item entities, inventories, PalaJobs XP and the chat lines
 * returned by TestServer.said. Job levels are granted through jobLevel, which feeds PalaJobs the
 * XP that PalaConfig sets for a level.
 */
package fr.lanrario.pala;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaJobs;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Événements de blocs : claims, niveau de mineur, vein miner, abattage, fonte, chaudron, houes, cultures. */
class EventsBlockTest {
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
    }

    /** Un joueur posé en (x, 64, z), sur un sol de pierre, messages vidés. */
    static ServerPlayer at(String name, int x, int z) {
        ServerPlayer p = TestServer.join(server, name);
        // The stone under the spot gives the player a floor at y 63, so they stand at y 64; flag 3
        // updates neighbours and sends the change to clients.
        level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        // The 0.5 offsets put the player at the centre of the block.
        p.teleportTo(level, x + 0.5, 64, z + 0.5, Set.of(), 0F, 0F, true);
        TestServer.said(p);
        return p;
    }

    static void hold(ServerPlayer p, ItemStack stack) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    static void set(BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), 3);
    }

    static void useOn(ServerPlayer p, BlockPos pos) {
        // The hit targets the block's centre on its top face, as a player clicking the top of that
        // block would.
        p.gameMode.useItemOn(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    static void jobLevel(ServerPlayer p, String job, int n) {
        // This adds XP rather than setting it. On a player with no XP yet in that job, the total
        // reaches exactly the amount PalaConfig requires for level n.
        PalaJobs.addXp(p, job, PalaConfig.get().xpForLevel(n));
    }

    static List<ItemEntity> drops(BlockPos pos) {
        // Collects item entities within 1.5 blocks of the block's box, so drops that scatter a
        // little around it are still found.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.5));
    }

    @Test
    void claimedChunkRefusesOutsidersButNotMembersOrAdmins() {
        // x and z 200 fall in chunk 12,12 (200 >> 4), as do the wall at 201 and the other players
        // at 202 and 203, so the single claim covers everything here.
        ServerPlayer chief = at("Chef", 200, 200);
        chief.getInventory().setItem(0, new ItemStack(PalaItems.PALADIUM_INGOT, 64));
        chief.getInventory().setItem(1, new ItemStack(PalaItems.PALADIUM_INGOT, 64));
        TestServer.command(chief, "f create Gardiens");
        TestServer.command(chief, "f claim");
        BlockPos wall = new BlockPos(201, 64, 201);
        set(wall, Blocks.STONE);
        ServerPlayer thief = at("Voleur", 202, 202);
        thief.gameMode.destroyBlock(wall);
        assertTrue(level.getBlockState(wall).is(Blocks.STONE));
        assertTrue(TestServer.said(thief).contains("Territoire de faction protege."));
        hold(thief, new ItemStack(PalaItems.AMETHYST_HOE));
        // The farmer level is granted first, so a refused till can only come from the claim and
        // not from the hoe's level check.
        jobLevel(thief, "fermier", 2);
        set(wall.above(), Blocks.DIRT);
        useOn(thief, wall.above());
        assertTrue(level.getBlockState(wall.above()).is(Blocks.DIRT));
        ServerPlayer admin = at("Admin", 203, 203);
        // Op level 3 lets the admin break inside the claim; the chief, a member, is let through
        // without it.
        server.getPlayerList().op(admin.getUUID(), 3);
        admin.gameMode.destroyBlock(wall.above());
        chief.gameMode.destroyBlock(wall);
        // Both blocks are gone, so the admin and the member were allowed where the outsider was
        // refused.
        assertTrue(level.getBlockState(wall).isAir() && level.getBlockState(wall.above()).isAir());
    }

    @Test
    void minerLevelGatesTheBreakAndBreakingPaysMinerXp() {
        ServerPlayer p = at("Apprenti", 300, 300);
        BlockPos ore = new BlockPos(300, 64, 301);
        set(ore, Blocks.IRON_ORE);
        hold(p, new ItemStack(Items.DIAMOND_PICKAXE));
        // A fresh player has no miner level, and iron ore is expected to need Mineur 5, so the ore
        // stays in place.
        p.gameMode.destroyBlock(ore);
        assertTrue(level.getBlockState(ore).is(Blocks.IRON_ORE));
        assertTrue(TestServer.said(p).contains("Niveau Mineur 5 requis pour casser ce bloc."));
        set(ore.east(), Blocks.STONE);
        p.gameMode.destroyBlock(ore.east());
        // Stone has no level gate. The player had no miner XP before, so the total equals stone's
        // minerXp entry in PalaConfig.
        assertEquals(PalaConfig.get().minerXp.get("minecraft:stone"), PalaJobs.xpOf(p, "mineur"), 1e-9);
    }

    @Test
    void veinMinerTakesTheTouchingOresAndTreeFellerTheWholeTrunk() {
        ServerPlayer p = at("Bucheron", 400, 400);
        hold(p, new ItemStack(Items.DIAMOND_PICKAXE));
        BlockPos coal = new BlockPos(400, 70, 402);
        // The first three ores touch one another in a chain. coal.west(3) lies three blocks away
        // with air in between, so vein mining must leave it.
        for (BlockPos b : List.of(coal, coal.above(), coal.above().east(), coal.west(3))) set(b, Blocks.COAL_ORE);
        p.gameMode.destroyBlock(coal);
        // This ore touches only the ore above the broken one, so its removal shows the vein is
        // followed from neighbour to neighbour.
        assertTrue(level.getBlockState(coal.above().east()).isAir());
        assertTrue(level.getBlockState(coal.west(3)).is(Blocks.COAL_ORE)); // pas voisin
        hold(p, new ItemStack(Items.DIAMOND_AXE));
        BlockPos trunk = new BlockPos(405, 64, 405);
        // Four logs are stacked; breaking the lowest must also clear the top one, three blocks up.
        for (int y = 0; y < 4; y++) set(trunk.above(y), Blocks.OAK_LOG);
        p.gameMode.destroyBlock(trunk);
        assertTrue(level.getBlockState(trunk.above(3)).isAir());
    }

    @Test
    void smeltModToolSmeltsTheFreshDrops() {
        ServerPlayer p = at("Fondeur", 500, 500);
        // Level 5 comes first because iron ore would otherwise not break at all (see the miner
        // gate test).
        jobLevel(p, "mineur", 5);
        ItemStack pick = new ItemStack(Items.DIAMOND_PICKAXE);
        CompoundTag mods = new CompoundTag();
        // The smelt modifier is read from the tool's custom data under pala_mod_smelt.
        mods.putInt("pala_mod_smelt", 1);
        pick.set(DataComponents.CUSTOM_DATA, CustomData.of(mods));
        hold(p, pick);
        BlockPos ore = new BlockPos(500, 64, 502);
        set(ore, Blocks.IRON_ORE);
        p.gameMode.destroyBlock(ore);
        List<ItemEntity> drops = drops(ore);
        assertFalse(drops.isEmpty());
        // Every drop near the ore must already be an iron ingot; the list is printed on failure.
        assertTrue(drops.stream().allMatch(e -> e.getItem().is(Items.IRON_INGOT)), drops.toString());
    }

    @Test
    void cauldronNeedsTheAlchemistLevelAndAFormedBase() {
        ServerPlayer p = at("Sorciere", 600, 600);
        BlockPos core = new BlockPos(600, 66, 603);
        set(core, PalaBlocks.CAULDRON_CORE);
        // Holding two glowstone means one should remain after a successful brew, which shows
        // exactly one is consumed.
        hold(p, new ItemStack(Items.GLOWSTONE, 2));
        useOn(p, core);
        assertTrue(TestServer.said(p).contains("Chaudron : alchimiste niveau 4 requis."));
        jobLevel(p, "alchimiste", 4);
        useOn(p, core);
        assertTrue(TestServer.said(p).contains("Chaudron incomplet"));
        // The base is the 7 by 7 square one block under the core, offsets -3 to 3 on x and z, 49
        // blocks in all. betweenClosed reuses one mutable position, so each one is copied with
        // immutable().
        for (BlockPos b : BlockPos.betweenClosed(core.offset(-3, -1, -3), core.offset(3, -1, 3))) set(b.immutable(), PalaBlocks.CAULDRON_BLOCK);
        // XP is read just before the working use, so the +2 below measures only that brew.
        double xp = PalaJobs.xpOf(p, "alchimiste");
        useOn(p, core);
        // 2 glowstone minus the 1 used leaves 1 in hand.
        assertEquals(1, p.getMainHandItem().getCount());
        assertEquals(1, p.getInventory().countItem(Items.GOLD_INGOT));
        assertEquals(xp + 2, PalaJobs.xpOf(p, "alchimiste"), 1e-9);
        // The message names the result by its translation key.
        assertTrue(TestServer.said(p).contains("Le chaudron donne : item.minecraft.gold_ingot"));
        // The second ingot joins the first one's stack, and the popup still names it.
        useOn(p, core);
        assertEquals(2, p.getInventory().countItem(Items.GOLD_INGOT));
        assertTrue(TestServer.said(p).contains("Le chaudron donne : item.minecraft.gold_ingot"));
    }

    @Test
    void hoeTillsASquareForAFarmerWithTheLevel() {
        ServerPlayer p = at("Fermier", 700, 700);
        // The 2 by 2 dirt square spans x 699–700 and z 704–705, away from the player's own floor
        // at 700,63,700.
        for (BlockPos b : BlockPos.betweenClosed(new BlockPos(699, 63, 704), new BlockPos(700, 63, 705))) set(b.immutable(), Blocks.DIRT);
        BlockPos corner = new BlockPos(700, 63, 705);
        hold(p, new ItemStack(PalaItems.AMETHYST_HOE));
        useOn(p, corner);
        // Without farmer level 2 the click is refused and the corner stays dirt.
        assertTrue(TestServer.said(p).contains("Fermier niveau 2 requis pour cette houe."));
        assertTrue(level.getBlockState(corner).is(Blocks.DIRT));
        jobLevel(p, "fermier", 2);
        useOn(p, corner);
        // The opposite corner at 699,704 also becomes farmland, so the whole square is tilled from
        // the clicked corner.
        assertTrue(level.getBlockState(new BlockPos(699, 63, 704)).is(Blocks.FARMLAND));
        assertTrue(level.getBlockState(corner).is(Blocks.FARMLAND));
        // The hoe takes 4 damage, as many as the blocks in the square.
        assertEquals(4, p.getMainHandItem().getDamageValue());
    }

    @Test
    void seedsPlantAPalaCropAndAMatureOneIsHarvestedByHand() {
        ServerPlayer p = at("Jardinier", 800, 800);
        BlockPos soil = new BlockPos(800, 63, 802);
        set(soil, Blocks.FARMLAND);
        hold(p, new ItemStack(PalaItems.FIKUTSI_SEEDS, 3));
        // Clicking the soil plants on the block above it; 3 seeds leave 2.
        useOn(p, soil);
        assertTrue(level.getBlockState(soil.above()).is(PalaBlocks.FIKUTSI_STAGE0));
        assertEquals(2, p.getMainHandItem().getCount());
        set(soil.above(), PalaBlocks.FIKUTSI_STAGE3);
        hold(p, ItemStack.EMPTY);
        useOn(p, soil.above());
        assertTrue(level.getBlockState(soil.above()).isAir());
        List<Item> items = drops(soil.above()).stream().map(e -> e.getItem().getItem()).toList();
        assertTrue(items.containsAll(List.of(PalaItems.FIKUTSI_SEEDS, PalaItems.EGG_PLANT_FRUIT)), items.toString());
    }

    @Test
    void bucketDrainsASourceAndSleepingBagSetsTheRespawn() {
        ServerPlayer p = at("Campeur", 900, 900);
        BlockPos water = new BlockPos(900, 64, 902);
        set(water, Blocks.WATER);
        hold(p, new ItemStack(PalaItems.EXTRAPOLATED_BUCKET));
        // A source block clicked directly is removed.
        useOn(p, water);
        assertTrue(level.getBlockState(water).isAir());
        // Clicking the top of the block under a source drains the source.
        set(water, Blocks.STONE);
        set(water.above(), Blocks.WATER);
        // The water is now a source on top of stone, and the click hits the stone's top face.
        useOn(p, water);
        assertTrue(level.getBlockState(water.above()).isAir());
        BlockPos bag = new BlockPos(902, 64, 900);
        set(bag, PalaBlocks.SLEEPING_BAG);
        hold(p, ItemStack.EMPTY);
        // The hand is emptied so the use goes to the sleeping bag block, not to the bucket.
        useOn(p, bag);
        // The respawn point is expected one block above the bag.
        assertEquals(bag.above(), p.getRespawnConfig().respawnData().pos());
        assertTrue(TestServer.said(p).contains("Point de reapparition defini."));
    }
}
