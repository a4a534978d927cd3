/*
 * Plays a whole solo dungeon run to palier 50 and checks the final grade line. The loop ticks the
 * server, lets fight hit the nearby dungeon mobs and collects the player's chat until the grade
 * appears or 20,000 ticks have passed. fight sets the attack attribute before each hit so that
 * every mob is wounded by the player before it dies, which gives the player all the damage dealt.
 */
package fr.lanrario.pala.core;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /donjon: a run fought to palier 50 ends with each player's grade. */
class DungeonGradeTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void aSoloRunToPalierFiftyWithAllTheDamageIsGradedS() {
        ServerPlayer p = TestServer.join(server, "Heros");
        // Operator level 4 lets the player run the admin command that sets the arena.
        server.getPlayerList().op(p.getUUID(), 4);
        p.teleportTo(100.5, 65, 100.5);
        command(p, "pala donjon setarena");
        command(p, "donjon join nimbria");
        StringBuilder seen = new StringBuilder();
        // The tick cap stops the loop if the grade never shows, and the assertions below then
        // fail.
        for (int tick = 0; tick < 20_000 && !seen.toString().contains("Note du donjon"); tick++) {
            server.tickServer();
            fight(p);
            seen.append(said(p));
        }
        assertTrue(seen.toString().contains("Donjon terminé : palier 50 atteint, bravo !"));
        assertTrue(seen.toString().contains("Note du donjon : S (palier 50, difficulté 1)"));
    }

    /** Each dungeon mob is hit twice: a first hit that wounds (counted as the player's damage), then one that kills. */
    private static void fight(ServerPlayer p) {
        AttributeInstance attack = p.getAttribute(Attributes.ATTACK_DAMAGE);
        for (Mob mob : p.level().getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(16),
                m -> m.entityTags().contains("pala_dungeon") && m.isAlive() && m.invulnerableTime == 0)) {
            // A mob at 20 of 20 health is hit for 10; on a later tick, now wounded, it is hit for
            // 1,000,000 and dies.
            attack.setBaseValue(mob.getHealth() < mob.getMaxHealth() ? 1.0E6 : mob.getHealth() / 2);
            p.connection.handleAttack(mob);
        }
    }
}
