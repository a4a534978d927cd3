/*
 * Tests the mod's wither content on one test server shared by every test in the class. Gems used
 * on a receptacle raise withers of different kinds, and the tests check how those kinds differ in
 * a fight and when they die. Upgrades, the saddle and the fishing rod are tried on a plain spawned
 * wither. The target laser makes a beacon item that only some kinds accept. The summon helper
 * builds a receptacle at a given x and returns the one wither found above it, so each test uses
 * its own x values and its own player name.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Wither receptacle and gems, the kinds' fights, and the riding kit (saddle, rod, laser, beacon, upgrades). */
class WitherTest {
    /**
     * Started once for the whole class and never reset, so entities and blocks left by one test
     * stay in the world for the next.
     */
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    /** A gem used on a receptacle at x; returns the wither that rose. */
    static WitherBoss summon(ServerPlayer p, Item gem, int x) {
        // Only x changes between calls; y and z are fixed. Callers space receptacles six blocks
        // apart (0, 6, 12, -6, -12, 30, 36) so the wither searches never overlap.
        BlockPos pos = new BlockPos(x, 64, 10);
        p.level().setBlockAndUpdate(pos, PalaBlocks.WITHER_RECEPTACLE.defaultBlockState());
        // Two gems are given so the count check below shows that exactly one gem is consumed.
        ItemStack stack = new ItemStack(gem, 2);
        Play.useOn(p, stack, pos);
        assertEquals(1, stack.getCount());
        // The search box is the block two above the receptacle, grown by 1 on every side. For x =
        // 0 that covers x -1 to 2, y 65 to 68 and z 9 to 12, which stays clear of a receptacle six
        // blocks away.
        List<WitherBoss> w = p.level().getEntitiesOfClass(WitherBoss.class, new AABB(pos.above(2)).inflate(1));
        // Exactly one wither must rise, so both a missing wither and a double summon fail here.
        assertEquals(1, w.size());
        return w.get(0);
    }

    @Test
    void aGemRaisesAWitherOfItsKind() {
        ServerPlayer p = TestServer.join(server, "Summoner");
        WitherBoss baby = summon(p, PalaItems.BABY_WITHER_GEM, 0);
        // The kind is read from the entity tag "pala_wither=<kind>" rather than from the entity
        // type.
        assertTrue(baby.entityTags().contains("pala_wither=baby"));
        assertEquals(150, baby.getMaxHealth(), 1e-6);
        assertEquals(0.5, baby.getAttributeValue(Attributes.SCALE), 1e-6);
        // A freshly summoned wither is expected at full health, not at some lower health scaled
        // with its maximum.
        assertEquals(baby.getMaxHealth(), baby.getHealth());
        assertTrue(TestServer.said(p).contains("Un wither (baby) surgit du réceptacle !"));
        assertEquals(600, summon(p, PalaItems.SUPREME_WITHER_GEM, 6).getMaxHealth(), 1e-6);
        // The funny kind is told apart by its custom name, not by its stats.
        assertTrue(summon(p, PalaItems.FUNNY_WITHER_GEM, 12).getCustomName().getString().contains("Wither rigolo"));
    }

    @Test
    void passiveHurtsNoPlayerThirstyHealsAndOnlyAWildWitherDropsAGem() {
        ServerPlayer p = TestServer.join(server, "Fighter");
        ServerLevel level = p.level();
        WitherBoss passive = summon(p, PalaItems.PASSIVE_WITHER_GEM, -6);
        // The false result means the passive wither's mob attack did no damage to the player.
        assertFalse(p.hurtServer(level, p.damageSources().mobAttack(passive), 5));
        WitherBoss thirsty = summon(p, PalaItems.THIRSTY_WITHER_GEM, -12);
        // Health is set below the maximum so the heal is visible: a 5-point hit on the player
        // takes the wither from 100 to 104.
        thirsty.setHealth(100);
        assertTrue(p.hurtServer(level, p.damageSources().mobAttack(thirsty), 5));
        assertEquals(104, thirsty.getHealth(), 1e-6);

        // 10000 damage kills in one hit. The thirsty wither dies at x -12 and the wild one at x
        // -30, so their drops fall into separate gem-count boxes.
        thirsty.hurtServer(level, p.damageSources().playerAttack(p), 10000);
        // Play.spawn gives an ordinary wither that did not come from a receptacle. Unlike the
        // summoned ones, it is expected to drop a gem.
        WitherBoss wild = Play.spawn(level, "wither", -30, 70, 10);
        wild.hurtServer(level, p.damageSources().playerAttack(p), 10000);
        assertEquals(0, gems(level, -12), "a receptacle wither gives no gem back");
        assertEquals(1, gems(level, -30));
    }

    /**
     * Sums stack counts, not entities, so one item entity holding two gems counts 2. The box is
     * the block at (x, 66, 10) grown by 5, so boxes at x -12 and x -30 (x -17..-6 and -35..-24) do
     * not overlap.
     */
    static int gems(ServerLevel level, int x) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(new BlockPos(x, 66, 10)).inflate(5)).stream()
                .filter(e -> e.getItem().is(PalaItems.WITHER_GEM)).mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void upgradesApplyOnceAndTheSaddleAndRodSteer() {
        ServerPlayer p = TestServer.join(server, "Rider");
        WitherBoss w = Play.spawn(p.level(), "wither", 20, 64, 20);
        // Two upgrades in hand let the second use show the refusal while the remaining count shows
        // that only one was spent.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.FURTIVE_WITHER_UPGRADE, 2));
        p.connection.handleUseEntity(w, InteractionHand.MAIN_HAND);
        assertTrue(w.isSilent());
        p.connection.handleUseEntity(w, InteractionHand.MAIN_HAND);
        assertTrue(TestServer.said(p).contains("Ce wither a déjà cette amélioration."));
        assertEquals(1, p.getMainHandItem().getCount());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.SLIMY_WITHER_UPGRADE));
        p.connection.handleUseEntity(w, InteractionHand.MAIN_HAND);
        // A slime block is placed next to the wither after the slimy upgrade. Over ten ticks it is
        // expected to vanish and to raise health from 100 to 120.
        p.level().setBlockAndUpdate(w.blockPosition().east(), Blocks.SLIME_BLOCK.defaultBlockState());
        w.setHealth(100);
        TestServer.ticks(server, 10);
        assertTrue(p.level().getBlockState(w.blockPosition().east()).isAir());
        assertEquals(120, w.getHealth(), 1e-6, "slimy eats slime and heals");

        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.WITHER_SADDLE));
        // Using the saddle mounts the player on the wither and empties the hand.
        p.connection.handleUseEntity(w, InteractionHand.MAIN_HAND);
        assertSame(w, p.getVehicle());
        assertTrue(p.getMainHandItem().isEmpty());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.WITHER_FISHING_ROD));
        // In Minecraft a yaw of -90 faces +x (east). After one tick with the rod held, the
        // wither's x velocity must pass 0.5.
        p.setYRot(-90);
        TestServer.ticks(server, 1);
        assertTrue(w.getDeltaMovement().x > 0.5, "steered east");
    }

    @Test
    void theLaserBeaconGuidesOnlyPredatorAndSupremeWithers() {
        ServerPlayer p = TestServer.join(server, "Pilot");
        // With yaw 0 the player faces +z. The stone set at z 30 lies straight ahead at eye height,
        // within the 64-block range the laser reports.
        p.snapTo(40.5, 64, 0.5, 0, 0);
        Play.use(p, new ItemStack(PalaItems.WITHER_TARGET_LASER));
        assertTrue(TestServer.said(p).contains("Aucune cible à portée (64 blocs)."));
        p.level().setBlockAndUpdate(new BlockPos(40, 65, 30), Blocks.STONE.defaultBlockState());
        TestServer.ticks(server, 41);
        Play.use(p, new ItemStack(PalaItems.WITHER_TARGET_LASER));
        ItemStack point = Play.find(p, PalaItems.WITHER_TARGET_POINT);
        // The point item stores the target in custom data, and its z is the stone's z, 30.
        assertEquals(30, point.get(DataComponents.CUSTOM_DATA).copyTag().getIntOr("z", 0));

        // A gem-made wither of the plain kind, used to show the refusal message for kinds the
        // beacon does not guide.
        WitherBoss plain = summon(p, PalaItems.WITHER_GEM, 30);
        p.setItemInHand(InteractionHand.MAIN_HAND, point);
        p.connection.handleUseEntity(plain, InteractionHand.MAIN_HAND);
        assertTrue(TestServer.said(p).contains("La balise guide seulement un wither prédateur ou suprême."));
        WitherBoss predator = summon(p, PalaItems.PREDATOR_WITHER_GEM, 36);
        p.setItemInHand(InteractionHand.MAIN_HAND, point);
        p.connection.handleUseEntity(predator, InteractionHand.MAIN_HAND);
        // The same stack object that was put in hand is emptied, so accepting the beacon consumes
        // it.
        assertTrue(point.isEmpty());
        TestServer.ticks(server, 1);
        // The predator wither sits near z 10 and the beacon is at z 30, so moving toward it gives
        // a positive z velocity.
        assertTrue(predator.getDeltaMovement().z > 0.3, "heads for the beacon");
    }
}
