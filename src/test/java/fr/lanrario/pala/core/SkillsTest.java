/*
 * Tests /competences, which spends points earned from job levels on the branches attaque, esquive,
 * critique and defense. Attack and defense points become attribute modifiers on the player that
 * survive a reconnection, while dodge and critical points act on each hit taken or dealt.
 * withJobLevels gives a fresh player the chosen mineur and fermier levels before each test spends
 * points.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /competences : points des métiers, bonus d'attaque et d'armure, esquive et critique. */
class SkillsTest {
    static MinecraftServer server;
    /**
     * The id of the attack-damage modifier the skill adds, used to read its amount and to check
     * that it is gone after a reset.
     */
    static final Identifier ATTACK = Identifier.fromNamespaceAndPath("pala", "skill_attack");

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    static ServerPlayer withJobLevels(String name, int mineur, int fermier) {
        ServerPlayer p = TestServer.join(server, name);
        // With levels 4 and 3 the player has 7 free points, as the 7 / 7 shown after the reset
        // confirms.
        PalaStorage.PlayerData d = PalaStorage.get().data(p.getUUID());
        d.jobs.put("mineur", new PalaStorage.JobData());
        d.jobs.get("mineur").level = mineur;
        d.jobs.put("fermier", new PalaStorage.JobData());
        d.jobs.get("fermier").level = fermier;
        TestServer.said(p);
        return p;
    }

    @Test
    void pointsFromJobLevelsBuyAttackAndArmorKeptAcrossReconnection() {
        ServerPlayer p = withJobLevels("Guerrier", 4, 3);
        // Attack takes 5 of the 7 points and leaves 2, so asking for 5 in defense grants only +2.
        TestServer.command(p, "competences add attaque 5");
        TestServer.command(p, "competences add defense 5");
        assertTrue(TestServer.said(p).contains("+2 en defense (2/25)"));
        // 5 attack points give a modifier of 1.25, that is 0.25 per point.
        assertEquals(1.25, p.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(ATTACK).amount(), 1e-9);
        TestServer.command(p, "competences add esquive");
        // All 7 points are spent, so even a single dodge point is refused.
        assertTrue(TestServer.said(p).contains("Plus de points de compétence (montez vos métiers)."));

        server.getPlayerList().remove(p);
        ServerPlayer back = TestServer.join(server, "Guerrier");
        // After leaving and rejoining, the 2 defense points still give 1.0 armor, that is 0.5 per
        // point.
        assertEquals(1.0, back.getAttribute(Attributes.ARMOR).getModifier(
                Identifier.fromNamespaceAndPath("pala", "skill_defense")).amount(), 1e-9);
        TestServer.command(back, "competences reset");
        // The reset removes the attack modifier and frees all 7 points.
        assertFalse(back.getAttribute(Attributes.ATTACK_DAMAGE).hasModifier(ATTACK));
        TestServer.command(back, "competences");
        assertTrue(TestServer.said(back).contains("points libres : 7 / 7"));
    }

    @Test
    void aBranchStopsAt25AndUnknownBranchesAreRefused() {
        ServerPlayer p = withJobLevels("Maitre", 20, 20);
        // Levels 20 and 20 provide enough points to reach the cap of 25, so the refusal comes from
        // the cap and not from running out of points.
        TestServer.command(p, "competences add critique 25");
        TestServer.command(p, "competences add critique 1");
        assertTrue(TestServer.said(p).contains("Branche au maximum (25)."));
        TestServer.command(p, "competences add magie 1");
        assertTrue(TestServer.said(p).contains("Branche inconnue : attaque, esquive, critique, defense"));
    }

    @Test
    void dodgeCancelsSomeHitsAndCritsAddAnExtraBlow() {
        ServerPlayer p = withJobLevels("Agile", 25, 25);
        TestServer.command(p, "competences add esquive 25");
        TestServer.command(p, "competences add critique 25");
        TestServer.said(p);
        Zombie z = EntityTypes.ZOMBIE.spawn(p.level(), new BlockPos(2, 64, 0), EntitySpawnReason.EVENT);
        int dodged = 0, crits = 0;
        for (int i = 0; i < 300; i++) {
            // Invulnerability and health are reset every round so that each hit lands on a full
            // health bar.
            p.setInvulnerableTime(0);
            p.setHealth(20);
            p.hurtServer(p.level(), p.level().damageSources().mobAttack(z), 1);
            z.setInvulnerableTime(0);
            z.setHealth(20);
            z.hurtServer(p.level(), p.level().damageSources().playerAttack(p), 2);
            // A plain 2-damage blow cannot take the zombie below 18, so any lower health means an
            // extra critical blow landed.
            if (z.getHealth() < 18 - 1e-4) crits++;
            // Full health after the zombie's 1-damage hit means the hit was dodged.
            if (p.getHealth() == 20) dodged++;
        }
        String said = TestServer.said(p);
        // With 25 points in each branch, dodges must be between 1 and 99 of the 300 rounds and
        // critical hits between 1 and 119.
        assertTrue(dodged > 0 && dodged < 100, "esquives : " + dodged);
        assertTrue(crits > 0 && crits < 120, "critiques : " + crits);
        assertTrue(said.contains("Esquive !") && said.contains("Coup critique !"));
    }
}
