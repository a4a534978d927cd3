/*
 * Runs a job boss through two ordered tests that share the admin and the offering player. The
 * first test fills the offerings and leaves the boss waiting, with its state written to
 * pala-boss.json. The second test spawns it at once with /pala boss spawn, checks its stats and
 * attacks, and kills it to collect the job XP. The tests must run in this order because the second
 * one expects the miner boss that the first one called.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import java.nio.file.Files;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;

/**
 * Boss de métier : offrandes, apparition, combat, victoire. L'attente de 10 min suit l'horloge murale :
 * le test fait apparaître le boss par /pala boss spawn.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobBossTest {
    static MinecraftServer server;
    static ServerPlayer admin;
    static ServerPlayer giver;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        admin = TestServer.join(server, "Pretre");
        // Makes the admin an operator, so the /pala boss admin commands are allowed.
        server.getPlayerList().op(admin.getUUID());
        giver = TestServer.join(server, "Fidele");
    }

    @Test
    @Order(1)
    void fiveHundredOfferingsOfTheJobItemCallTheBoss() throws Exception {
        TestServer.command(giver, "boss");
        assertTrue(TestServer.said(giver).contains("Boss mineur : offrandes 0 / 500"));
        // Wheat is not the miner boss's item, so this offer is refused and the reply names the
        // item wanted.
        giver.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.WHEAT, 64));
        TestServer.command(giver, "boss offer");
        assertTrue(TestServer.said(giver).contains("Le boss mineur demande"));
        // Eight stacks are 512 ingots against a goal of 500. Seven full stacks give 448, so the
        // eighth takes only 52 and 64 - 52 = 12 stay in hand.
        for (int i = 0; i < 8; i++) {
            giver.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_INGOT, 64));
            TestServer.command(giver, "boss offer");
        }
        String said = TestServer.said(giver);
        assertTrue(said.contains("Offrande : 52 (500 / 500)"));
        assertTrue(said.contains("Les offrandes sont complètes : le boss mineur apparaît dans 10 min !"));
        assertEquals(12, giver.getMainHandItem().getCount());
        TestServer.command(giver, "boss");
        assertTrue(TestServer.said(giver).contains("apparition dans"));
        // The WAITING state is already written to the config file, not only held in memory.
        assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("pala-boss.json")).contains("\"WAITING\""));
    }

    @Test
    @Order(2)
    void theBossAppearsAtItsSpawnAttacksAndPaysXpWhenBeaten() {
        admin.teleportTo(server.overworld(), 900.5, 70, 900.5, Set.of(), 0, 0, true);
        TestServer.command(admin, "pala boss spawn");
        // Refused because no boss spawn point has been set yet.
        assertTrue(TestServer.said(admin).contains("Impossible"));
        // Sets the spawn point where the admin stands, at 900.5 / 900.5, so the boss is looked for
        // within 3 blocks of him.
        TestServer.command(admin, "pala boss setspawn");
        TestServer.command(admin, "pala boss spawn");
        assertTrue(TestServer.said(admin).contains("Boss métier apparu."));
        Mob boss = server.overworld().getEntitiesOfClass(Mob.class, admin.getBoundingBox().inflate(3),
                e -> e.getType() == EntityTypes.ZOMBIE).get(0);
        // substring(2) skips the first two characters of the name before the comparison.
        assertEquals("Boss mineur", boss.getCustomName().getString().substring(2));
        // 2000 PV demandés ; la vie maximale du jeu plafonne à 1024.
        assertEquals(boss.getMaxHealth(), boss.getHealth(), 1e-3);
        assertTrue(boss.getMaxHealth() >= 1024);
        assertEquals(2.5, boss.getAttributeValue(Attributes.SCALE), 1e-9);
        // Il frappe les joueurs proches toutes les 3 s (l'admin s'éloigne : la cible est tirée au hasard).
        admin.teleportTo(server.overworld(), 0.5, 70, 0.5, Set.of(), 0, 0, true);
        giver.teleportTo(server.overworld(), 902.5, 70, 900.5, Set.of(), 0, 0, true);
        // 200 ticks are ten seconds, long enough for several of the 3-second strikes.
        TestServer.ticks(server, 20 * 10);
        assertTrue(giver.getHealth() < giver.getMaxHealth());
        giver.setHealth(giver.getMaxHealth());
        giver.connection.handleAttack(boss);
        // Au-delà du plafond de 1024, chaque coup est réduit d'autant : deux coups de 600 ne l'abattent pas.
        for (int i = 0; i < 2; i++) {
            // A second passes before each blow, so the hurt cooldown of the previous blow is over.
            TestServer.ticks(server, 20);
            boss.hurtServer(server.overworld(), admin.damageSources().playerAttack(admin), 600);
        }
        assertTrue(boss.isAlive());
        TestServer.ticks(server, 20);
        boss.hurtServer(server.overworld(), giver.damageSources().playerAttack(giver), 3000);
        // The giver lands the killing blow and gets the reward: 1001 miner XP.
        assertTrue(TestServer.said(giver).contains("Boss vaincu : +1001 XP mineur"));
        assertEquals(1001, PalaJobs.xpOf(giver, "mineur"), 1e-6);
        TestServer.command(giver, "boss");
        // After the win the cycle moves on to the farmer boss, and offerings stay closed until its
        // harvest opens.
        assertTrue(TestServer.said(giver).contains("Prochaine récolte du boss fermier dans"));
        TestServer.command(giver, "boss offer");
        assertTrue(TestServer.said(giver).contains("Pas de récolte en cours."));
    }
}
