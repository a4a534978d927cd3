/*
 * Tests /sort, where spells are unlocked and cast against the player's alchimiste level. It covers
 * unlocking and casting the boat spell and its cooldown, the unlock refusals for level, maximum
 * tier and unknown names, the radius of freeze, and oeuforie saving the player from a single
 * lethal hit. mage gives a fresh player an alchimiste level and places them at their own x so
 * tests do not overlap.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /sort : déblocage par niveau et points, lancement, cooldown, œuforie contre la mort. */
class SpellsTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    static ServerPlayer mage(String name, int levels, int x) {
        ServerPlayer p = TestServer.join(server, name);
        PalaStorage.JobData job = new PalaStorage.JobData();
        job.level = levels;
        PalaStorage.get().data(p.getUUID()).jobs.put("alchimiste", job);
        p.teleportTo(x + 0.5, 64, 0.5);
        TestServer.said(p);
        return p;
    }

    @Test
    void anUnlockedBoatSpellSpawnsABoatThenCoolsDown() {
        ServerPlayer p = mage("Batelier", 1, 0);
        TestServer.command(p, "sort cast batum");
        assertTrue(TestServer.said(p).contains("Sort inconnu ou non débloqué (/sort)."));
        TestServer.command(p, "sort unlock batum");
        assertTrue(TestServer.said(p).contains("Sort batum : tier 1."));
        TestServer.command(p, "sort cast batum");
        assertTrue(TestServer.said(p).contains("Sort batum lancé."));
        // The cast puts exactly one oak boat within 3 blocks of the caster.
        assertEquals(1, p.level().getEntitiesOfClass(Entity.class, new AABB(p.blockPosition()).inflate(3),
                e -> e.getType() == EntityTypes.OAK_BOAT).size());
        TestServer.command(p, "sort cast batum");
        // The pattern accepts 599 or 600 seconds of cooldown left, depending on how much time has
        // passed since the cast.
        assertTrue(TestServer.said(p).matches("(?s).*batum : encore (599|600) s\\..*"));
    }

    @Test
    void unlockChecksTierLevelAndFreePoints() {
        ServerPlayer p = mage("Novice", 12, 100);
        // Repulsion requires spell level 20, which level 12 does not reach.
        TestServer.command(p, "sort unlock repulsion");
        assertTrue(TestServer.said(p).contains("Niveau de sort 20 requis."));
        // Observatus takes three unlocks to reach its top tier, so the fourth unlock is refused.
        for (int i = 0; i < 3; i++) TestServer.command(p, "sort unlock observatus");
        TestServer.command(p, "sort unlock observatus");
        assertTrue(TestServer.said(p).contains("Sort déjà au tier maximum."));
        TestServer.command(p, "sort unlock batum"); // 12 - 6 = 6 points : encore assez
        // Perception requires spell level 60.
        TestServer.command(p, "sort unlock perception");
        assertTrue(TestServer.said(p).contains("Niveau de sort 60 requis."));
        // Lowering the level to 7 after batum is unlocked still gets the answer that batum is at
        // its top tier.
        PalaStorage.get().data(p.getUUID()).jobs.get("alchimiste").level = 7;
        TestServer.command(p, "sort unlock batum");
        assertTrue(TestServer.said(p).contains("Sort déjà au tier maximum."));
        TestServer.command(p, "sort unlock inconnu");
        assertTrue(TestServer.said(p).contains("Sort inconnu (/sort)."));
    }

    @Test
    void freezeSlowsThePlayersAround() {
        ServerPlayer p = mage("Givre", 65, 200);
        // The nearby player stands 5 blocks from the caster and the far one 20 blocks away.
        ServerPlayer near = mage("Proche", 0, 205);
        ServerPlayer far = mage("Loin", 0, 220);
        TestServer.command(p, "sort unlock freeze");
        TestServer.command(p, "sort cast freeze");
        assertTrue(near.hasEffect(MobEffects.SLOWNESS));
        // Besides slowness, the freeze sets 180 frozen ticks on the nearby player.
        assertEquals(180, near.getTicksFrozen());
        assertFalse(far.hasEffect(MobEffects.SLOWNESS));
    }

    @Test
    void oeuforieTurnsALethalHitIntoAShieldedEgg() {
        ServerPlayer p = mage("Oeuf", 45, 300);
        TestServer.command(p, "sort unlock oeuforie");
        TestServer.command(p, "sort cast oeuforie");
        // 1000 magic damage would be lethal, but with oeuforie active the player survives and
        // receives Absorption at amplifier 12.
        p.hurtServer(p.level(), p.level().damageSources().magic(), 1000);
        assertTrue(p.isAlive());
        assertTrue(TestServer.said(p).contains("Oeuforie : vous voilà œuf pendant 60 s !"));
        assertEquals(12, p.getEffect(MobEffects.ABSORPTION).getAmplifier());
        // La charge ne sert qu'une fois.
        p.hurtServer(p.level(), p.level().damageSources().magic(), 1000);
        // The second hit follows the first at once, so clearing the invulnerability time makes
        // sure the third hit is applied, and it kills because the charge is spent.
        p.setInvulnerableTime(0);
        p.hurtServer(p.level(), p.level().damageSources().magic(), 1000);
        assertFalse(p.isAlive());
    }
}
