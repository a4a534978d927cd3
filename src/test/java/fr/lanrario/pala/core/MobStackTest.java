/*
 * Tests the mob stacker in the overworld. Mobs of one type spawned close together merge at the
 * next scan into one carrier that holds a count, and the carrier's name ends with "×N". `spawn`,
 * `alive` and `stack` place mobs in a row and count the living ones in a box around an x. The
 * tests then cover several cases: a normal death handing the rest on, a void death, named and baby
 * mobs staying apart, `mobStackKillAll` dropping everyone's experience, and breeding a stack with
 * food.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Stack de mobs : fusion au scan, mort du porteur, mort dans le vide, kill_all, reproduction. */
class MobStackTest {
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
        PalaConfig.get().requireSameClientVersion = false;
    }

    /**
     * The mobs stand one block apart along x at y 64. The returned list comes from `alive`, so it
     * also holds any living mob of that type already near x.
     */
    static List<Mob> spawn(EntityType<? extends Mob> type, int x, int n) {
        for (int i = 0; i < n; i++) type.spawn(level, new BlockPos(x + i, 64, 0), EntitySpawnReason.EVENT);
        return alive(type, x);
    }

    /**
     * The box spans x ± 8, y 60 to 70 and z ± 8, and tests keep at least 100 blocks between their
     * x values so the boxes never overlap.
     */
    static List<Mob> alive(EntityType<? extends Mob> type, int x) {
        return level.getEntitiesOfClass(Mob.class, new AABB(x - 8, 60, -8, x + 8, 70, 8),
                m -> m.getType() == type && m.isAlive());
    }

    /** Fusionne n mobs au prochain scan et rend le porteur. */
    static Mob stack(EntityType<? extends Mob> type, int x, int n) {
        spawn(type, x, n);
        // 20 ticks are waited so the merge scan runs once, and exactly one living mob must remain.
        TestServer.ticks(server, 20);
        List<Mob> left = alive(type, x);
        assertEquals(1, left.size());
        return left.get(0);
    }

    @Test
    void nearbyTwinsMergeIntoOneCarrierWhoseDeathRespawnsTheRest() {
        Mob carrier = stack(EntityTypes.ZOMBIE, 0, 3);
        assertEquals(3, PalaMobStacker.count(carrier));
        assertTrue(carrier.getCustomName().getString().endsWith(" ×3"));
        // 1000 damage kills the carrier. The rest then reappear as one new mob with a count of 2
        // (3 − 1) and full health.
        carrier.hurtServer(level, level.damageSources().generic(), 1000);
        List<Mob> rest = alive(EntityTypes.ZOMBIE, 0);
        assertEquals(1, rest.size());
        assertEquals(2, PalaMobStacker.count(rest.get(0)));
        assertEquals(rest.get(0).getMaxHealth(), rest.get(0).getHealth(), 1e-6);
    }

    @Test
    void aVoidDeathTakesTheWholeStackAndNamedOrBabyMobsStayApart() {
        Mob carrier = stack(EntityTypes.ZOMBIE, 100, 2);
        // Damage from falling out of the world takes the whole stack, so nothing takes the
        // carrier's place.
        carrier.hurtServer(level, level.damageSources().fellOutOfWorld(), 1000);
        assertTrue(alive(EntityTypes.ZOMBIE, 100).isEmpty());

        // The pair stands at x 200 and 201 and the babies at 203 and 204. All four are inside the
        // box around 201, and the expected 4 shows that neither a named mob nor a baby merges, not
        // even the two babies with each other.
        List<Mob> pair = spawn(EntityTypes.ZOMBIE, 200, 2);
        pair.get(0).setCustomName(Component.literal("Bob"));
        List<Mob> kids = spawn(EntityTypes.ZOMBIE, 203, 2);
        kids.forEach(k -> k.setBaby(true));
        TestServer.ticks(server, 20);
        assertEquals(4, alive(EntityTypes.ZOMBIE, 201).size());
    }

    @Test
    void killAllDropsTheExperienceOfEveryMobInTheStack() {
        ServerPlayer p = TestServer.join(server, "Boucher");
        Mob single = spawn(EntityTypes.ZOMBIE, 300, 1).get(0);
        single.hurtServer(level, level.damageSources().playerAttack(p), 1000);
        // A single zombie killed by the player gives the baseline experience for one mob.
        int one = xp(300);
        // The flag is reset in `finally`, so the other tests run with the default even if an
        // assertion fails.
        PalaConfig.get().mobStackKillAll = true;
        try {
            Mob carrier = stack(EntityTypes.ZOMBIE, 400, 3);
            carrier.hurtServer(level, level.damageSources().playerAttack(p), 1000);
            assertTrue(alive(EntityTypes.ZOMBIE, 400).isEmpty());
            // With kill-all on, killing the carrier of 3 must leave no zombie and drop three times
            // the one-zombie experience.
            assertEquals(3 * one, xp(400));
        } finally {
            PalaConfig.get().mobStackKillAll = false;
        }
    }

    static int xp(int x) {
        return level.getEntitiesOfClass(ExperienceOrb.class, new AABB(x - 8, 60, -8, x + 8, 70, 8))
                .stream().mapToInt(ExperienceOrb::getValue).sum();
    }

    @Test
    void feedingAStackBreedsOneBabyPerPairForTwoFoodEach() {
        ServerPlayer p = TestServer.join(server, "Fermiere");
        Animal cows = (Animal) stack(EntityTypes.COW, 500, 4);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WHEAT, 8));
        // Pending chat is read and dropped here so the breeding reply can be checked alone.
        TestServer.said(p);
        p.connection.handleUseEntity(cows, InteractionHand.MAIN_HAND);
        // 4 cows make 2 pairs and each pair eats 2 wheat, so 8 − 4 leaves 4 in hand and 2 calves
        // are born.
        assertEquals(4, p.getMainHandItem().getCount());
        assertEquals(2, alive(EntityTypes.COW, 500).stream().filter(Mob::isBaby).count());
        assertTrue(TestServer.said(p).contains(" ×4 : 2 bébés nés."));
        assertFalse(cows.isBaby());
    }
}
