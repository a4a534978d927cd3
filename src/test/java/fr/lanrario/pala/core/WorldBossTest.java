package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Boss mondial lancé par /pala worldboss : PV à part, attaques, victoire en elo. */
class WorldBossTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        PalaConfig.get().requireSameClientVersion = false;
    }

    @Test
    void theSummonedBossFightsBackAndItsDefeatGivesTheElo() {
        ServerLevel level = server.overworld();
        ServerPlayer admin = TestServer.join(server, "Invocateur");
        server.getPlayerList().op(admin.getUUID());
        admin.teleportTo(500.5, 64, 500.5);
        TestServer.command(admin, "pala setworldboss");
        admin.teleportTo(0.5, 64, 0.5); // hors de portée : toutes les attaques visent l'héroïne
        ServerPlayer hero = TestServer.join(server, "Heroine");
        PalaFactions.Faction f = TestServer.faction(hero, "Lames");
        hero.teleportTo(503.5, 64, 500.5);
        // Assez de vie pour que les attaques tirées au hasard ne la tuent pas avant la suite.
        hero.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1024);
        hero.setHealth(1024);
        TestServer.said(hero);
        TestServer.command(admin, "pala worldboss");
        String name = TestServer.said(hero).replaceAll("(?s).*\\[Boss\\] (.+) est apparu !.*", "$1");
        Mob boss = level.getEntitiesOfClass(Mob.class, new AABB(500, 60, 500, 501, 70, 501).inflate(2),
                m -> m.entityTags().contains("pala_world_boss")).get(0);
        TestServer.command(admin, "pala worldboss");
        assertTrue(TestServer.said(admin).contains("Impossible (boss déjà là ou point non défini)."));

        TestServer.ticks(server, 20 * 6);
        assertTrue(TestServer.said(hero).contains(name + " : "), "aucune attaque reçue");
        // A creative player nearer to the boss is passed over for the survival one.
        admin.setGameMode(GameType.CREATIVE);
        admin.teleportTo(501.5, 64, 500.5);
        TestServer.ticks(server, 20);
        assertSame(hero, boss.getTarget());

        boss.hurtServer(level, level.damageSources().playerAttack(hero), 1000);
        assertEquals(1024, boss.getHealth(), 1e-3);
        TestServer.command(hero, "worldboss");
        assertTrue(TestServer.said(hero).contains(name + " : 5500 / 6500 PV"));
        boss.kill(level); // le corps ne meurt pas tant que le compteur a des PV
        assertTrue(boss.isAlive());
        for (int i = 0; i < 6; i++) {
            boss.setInvulnerableTime(0);
            boss.hurtServer(level, level.damageSources().playerAttack(hero), 1000);
        }
        assertTrue(TestServer.said(hero).contains("[Boss] " + name + " est vaincu ! Lames +700 elo"));
        assertEquals(1700, f.elo);
        assertTrue(!boss.isAlive());
        TestServer.command(hero, "worldboss");
        assertTrue(TestServer.said(hero).contains("Aucun boss mondial en activité"));
        // A spawn point with a decimal coordinate is refused.
        PalaConfig.get().worldBossSpawn = "minecraft:overworld:500:64:500.5";
        TestServer.command(admin, "pala worldboss");
        assertTrue(TestServer.said(admin).contains("Impossible (boss déjà là ou point non défini)."));
    }
}
