/*
 * Checks corruption in the overworld of one test server. An op summons a corrupted zombie whose
 * hits give the Corruption effect, one level per hit up to IV. The effect wears health down to 1
 * without killing. The immunity effect clears the effect and blocks new infection. Mining
 * corrupted ore also infects, and zombies spawned naturally at night are sometimes corrupted. Each
 * test works at its own x coordinate so that a search in one test never finds mobs from another.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaEffects;
import fr.lanrario.pala.TestServer;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Corruption : mobs corrompus (invoqués ou nés la nuit), l'effet qu'ils transmettent, l'immunité. */
class CorruptionTest {
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
    }

    /**
     * Summons through the command and returns the first corrupted mob within one block of the op's
     * bounding box; it fails right there if the command was refused.
     */
    static Mob summoned(ServerPlayer gm) {
        TestServer.command(gm, "corruption summon zombie");
        assertTrue(TestServer.said(gm).contains("Mob corrompu invoqué"));
        return level.getEntitiesOfClass(Mob.class, gm.getBoundingBox().inflate(1), PalaCorruption::isCorrupted).get(0);
    }

    @Test
    void aSummonedCorruptedZombieInfectsWhatItHitsLevelByLevel() {
        ServerPlayer gm = TestServer.join(server, "Maitre");
        // Moved to x 5000 so that the search in summoned finds only this zombie.
        gm.teleportTo(level, 5000.5, 70, 0.5, Set.of(), 0, 0, true);
        server.getPlayerList().op(gm.getUUID());
        Mob zombie = summoned(gm);
        assertEquals("Zombie corrompu", zombie.getCustomName().getString());
        // A summoned corrupted zombie has 40 max health and 8 attack damage.
        assertEquals(40, zombie.getMaxHealth(), 1e-6);
        assertEquals(8, zombie.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        ServerPlayer p = TestServer.join(server, "Contamine");
        p.hurtServer(level, level.damageSources().mobAttack(zombie), 2);
        assertTrue(TestServer.said(p).contains("Corruption I : cherchez une immunité !"));
        for (int i = 0; i < 4; i++) {
            TestServer.ticks(server, 20);
            p.hurtServer(level, level.damageSources().mobAttack(zombie), 2);
        }
        String said = TestServer.said(p);
        assertTrue(said.contains("Corruption II") && said.contains("Corruption III") && said.contains("Corruption IV"), said);
        assertEquals(3, p.getEffect(PalaEffects.CORRUPTION).getAmplifier());
        // L'effet ronge sans tuer.
        p.setHealth(3);
        TestServer.ticks(server, 200);
        assertEquals(1, p.getHealth(), 1e-6);
        assertTrue(p.isAlive());
    }

    @Test
    void immunityBlocksAndClearsTheEffectAndOthersCannotSummon() {
        ServerPlayer gm = TestServer.join(server, "Sorcier");
        server.getPlayerList().op(gm.getUUID());
        Mob zombie = summoned(gm);
        ServerPlayer p = TestServer.join(server, "Vaccine");
        p.hurtServer(level, level.damageSources().mobAttack(zombie), 2);
        // Immunity given after the infecting hit removes the effect within 60 ticks.
        p.addEffect(new MobEffectInstance(PalaEffects.CORRUPT_IMMUNE, 2000, 0));
        TestServer.ticks(server, 60);
        assertFalse(p.hasEffect(PalaEffects.CORRUPTION));
        TestServer.ticks(server, 20);
        // A new hit while immune gives nothing.
        p.hurtServer(level, level.damageSources().mobAttack(zombie), 2);
        assertFalse(p.hasEffect(PalaEffects.CORRUPTION));
        ServerPlayer nobody = TestServer.join(server, "Simple");
        // A non-op at x 5050, away from the other zombies, gets no corrupted mob from the command.
        nobody.teleportTo(level, 5050.5, 70, 0.5, Set.of(), 0, 0, true);
        TestServer.command(nobody, "corruption summon zombie");
        assertTrue(level.getEntitiesOfClass(Mob.class, nobody.getBoundingBox().inflate(1), PalaCorruption::isCorrupted).isEmpty());
    }

    @Test
    void miningCorruptedOreInfects() {
        ServerPlayer p = TestServer.join(server, "Mineur");
        BlockPos pos = new BlockPos(5100, 70, 0);
        level.setBlockAndUpdate(pos, PalaBlocks.CORRUPTED_ORE.defaultBlockState());
        p.gameMode.destroyBlock(pos);
        // Breaking the ore gives level I, which is amplifier 0.
        assertEquals(0, p.getEffect(PalaEffects.CORRUPTION).getAmplifier());
    }

    @Test
    void someNaturalNightSpawnsAreCorruptedNeverByDayNorCows() {
        // Day time 18000 is night and 6000 is day.
        level.setDayTime(18000);
        List<Mob> night = spawn(EntityTypes.ZOMBIE, 300, 5200);
        List<Mob> cows = spawn(EntityTypes.COW, 300, 5300);
        level.setDayTime(6000);
        List<Mob> day = spawn(EntityTypes.ZOMBIE, 300, 5400);
        long corrupted = night.stream().filter(PalaCorruption::isCorrupted).count();
        // Out of 300 night zombies some, but fewer than 40, are corrupted, so the chance is
        // neither zero nor high.
        assertTrue(corrupted > 0 && corrupted < 40, "corrompus : " + corrupted);
        assertTrue(cows.stream().noneMatch(PalaCorruption::isCorrupted));
        assertTrue(day.stream().noneMatch(PalaCorruption::isCorrupted));
        // None of these naturally spawned mobs carries NATURAL_TAG.
        assertTrue(night.stream().noneMatch(m -> m.entityTags().contains(PalaCorruption.NATURAL_TAG)));
        // A zombie spawned by using a spawn item gets no custom name.
        Mob egg = EntityTypes.ZOMBIE.spawn(level, new BlockPos(5500, 70, 0), EntitySpawnReason.SPAWN_ITEM_USE);
        assertNull(egg.getCustomName());
    }

    /**
     * Spawns n mobs with the NATURAL reason in a line along z at the given x and y 70, one per
     * block, so that batches at different x never overlap.
     */
    private static List<Mob> spawn(net.minecraft.world.entity.EntityType<? extends Mob> type, int n, int x) {
        List<Mob> out = new java.util.ArrayList<>();
        for (int i = 0; i < n; i++) out.add(type.spawn(level, new BlockPos(x, 70, i), EntitySpawnReason.NATURAL));
        return out;
    }
}
