/*
 * Tests dungeon runs on one server whose arena is set once at x 12,000, after checking that
 * joining with no arena gives an error. Before each test every online player leaves any run, so no
 * group carries over. wave lists the live tagged mobs in a box around the arena, and clear hits
 * each of them for 100,000. The tick counts follow the run's timing: 11 s before palier 1 and 7 s
 * after a clear before the next one. Tests cover rewards, group rules, the knock-out exit and
 * return delay, and the end at palier 50.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Donjon : groupe, vagues par palier, récompenses, K.O. et délai de retour (la note S–D est testée ailleurs). */
class DungeonTest {
    static MinecraftServer server;
    static ServerLevel level;
    static ServerPlayer admin;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
        // A high AFK limit keeps players who stay idle through long tick runs from being kicked.
        PalaConfig.get().afkKickMinutes = 10_000;
        admin = TestServer.join(server, "Architecte");
        server.getPlayerList().op(admin.getUUID());
        ServerPlayer early = TestServer.join(server, "Presse");
        TestServer.command(early, "donjon join");
        assertTrue(TestServer.said(early).contains("L'arène du donjon n'est pas définie (/pala donjon setarena)."));
        // setarena uses the admin's current position, so the arena is 12,000.5, 70, 0.5, the point
        // players are later sent to.
        admin.teleportTo(level, 12_000.5, 70, 0.5, Set.of(), 0, 0, true);
        TestServer.command(admin, "pala donjon setarena");
        admin.teleportTo(level, 0.5, 70, 0.5, Set.of(), 0, 0, true);
    }

    @BeforeEach
    void noRunLeft() {
        // Leave is sent for every online player, including those left over from earlier tests.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) TestServer.command(p, "donjon leave");
    }

    static List<Mob> wave() {
        // A 40-block square, 20 blocks high, centred on the arena point.
        return level.getEntitiesOfClass(Mob.class, new net.minecraft.world.phys.AABB(11_980, 60, -20, 12_020, 80, 20),
                m -> m.isAlive() && m.entityTags().contains("pala_dungeon"));
    }

    /** Le joueur abat toute la vague en cours. */
    static void clear(ServerPlayer p) {
        for (Mob m : wave()) m.hurtServer(level, p.damageSources().playerAttack(p), 100_000);
    }

    @Test
    void aClearedPalierPaysMoneyJobXpAndTheNextWaveComes() {
        ServerPlayer p = TestServer.join(server, "Aventurier");
        Vec3 from = p.position();
        // Joining names the Manelios theme, whose name the wave's mobs carry.
        TestServer.command(p, "donjon join manelios 2");
        assertTrue(TestServer.said(p).contains("Aventurier entre dans le donjon (1/4)."));
        // Joining sends the player to the arena point.
        assertEquals(new Vec3(12_000.5, 70, 0.5), p.position());
        TestServer.ticks(server, 20 * 11);
        assertTrue(TestServer.said(p).contains("Palier 1"));
        List<Mob> first = wave();
        assertEquals(3, first.size());
        assertTrue(first.get(0).getCustomName().getString().endsWith("Manelios"));
        clear(p);
        TestServer.ticks(server, 20 * 7);
        String said = TestServer.said(p);
        assertTrue(said.contains("Palier 1 réussi !"));
        assertTrue(said.contains("+15 $, +30 XP alchimiste"), said);
        assertTrue(said.contains("Palier 2"));
        // Stored money and alchemist XP match the 15 $ and 30 XP given in the message.
        assertEquals(15, PalaStorage.get().data(p.getUUID()).money, 1e-9);
        assertEquals(30, PalaJobs.xpOf(p, "alchimiste"), 1e-9);
        TestServer.command(p, "donjon leave");
        // Leaving puts the player back where they joined and removes the wave.
        assertEquals(from, p.position());
        assertTrue(wave().isEmpty());
    }

    @Test
    void groupRulesThemeSizeAndLateJoin() {
        ServerPlayer a = TestServer.join(server, "Chef");
        TestServer.command(a, "donjon join talikus");
        ServerPlayer b = TestServer.join(server, "Retard");
        // A second player asking for another theme is told the group's theme; asking for the same
        // theme joins, and the status shows 2 players at palier 0.
        TestServer.command(b, "donjon join vitalys");
        assertTrue(TestServer.said(b).contains("Le groupe en cours fait le donjon Talikus."));
        TestServer.command(b, "donjon join talikus");
        TestServer.command(b, "donjon");
        assertTrue(TestServer.said(b).contains("Donjon en cours : palier 0, 2 joueur(s)"));
        TestServer.ticks(server, 20 * 11);
        clear(a);
        TestServer.ticks(server, 20 * 7);
        // After palier 1 is cleared and palier 2 has started, joining is refused as too late.
        ServerPlayer c = TestServer.join(server, "Tardif");
        TestServer.command(c, "donjon join");
        assertTrue(TestServer.said(c).contains("Un groupe est déjà en cours (4 joueurs max, rejoindre avant le palier 2)."));
    }

    @Test
    void aKnockOutSendsHomeHealedAndTheDungeonWaitsFiveMinutes() {
        ServerPlayer p = TestServer.join(server, "Fragile");
        TestServer.command(p, "donjon join");
        // The kill does not end in death: the player stays alive at full health, is sent more than
        // 100 blocks from the arena and still gets a grade.
        p.kill(level);
        assertTrue(p.isAlive());
        assertEquals(p.getMaxHealth(), p.getHealth(), 1e-6);
        String said = TestServer.said(p);
        assertTrue(said.contains("K.O. ! Vous quittez le donjon (inventaire conservé)."));
        assertTrue(said.contains("Note du donjon"));
        assertTrue(p.position().distanceTo(new Vec3(12_000.5, 70, 0.5)) > 100);
        TestServer.command(p, "donjon join");
        // 300 s when the join comes in the same millisecond as the exit.
        assertTrue(TestServer.said(p).matches("(?s).*Donjon disponible dans (29\\d|300) s\\..*"));
    }

    @Test
    void palierFiftyGivesTheAntiquePieceAndEnds() {
        ServerPlayer p = TestServer.join(server, "Heros");
        TestServer.command(p, "donjon join vitalys");
        TestServer.ticks(server, 20 * 11);
        boolean twins = false;
        for (int palier = 1; palier <= 50; palier++) {
            // At palier 5 the Vitalys wave must hold two mobs named as the twin.
            if (palier == 5) twins = wave().stream().filter(m -> m.getCustomName().getString().contains("Jumeau de Vitalys")).count() == 2;
            clear(p);
            TestServer.ticks(server, 20 * 7);
        }
        assertTrue(twins);
        String said = TestServer.said(p);
        // Every 5th palier names its loot, read before it is handed over.
        assertTrue(said.contains(", butin : ") && !said.contains("butin : 0 ×"), said);
        assertTrue(said.contains("Récompense du dernier palier"));
        assertTrue(said.contains("Donjon terminé : palier 50 atteint, bravo !"));
        // Sac plein des récompenses de métier : la pièce tombe dans l'arène.
        int onGround = level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(11_990, 60, -10, 12_010, 80, 10), e -> e.getItem().is(PalaItems.ANTIQUE_HELMET)).size();
        assertEquals(1, p.getInventory().countItem(PalaItems.ANTIQUE_HELMET) + onGround);
        TestServer.command(p, "donjon");
        // After palier 50 no run is left and no dungeon mob remains.
        assertTrue(TestServer.said(p).contains("Aucun donjon en cours."));
        assertFalse(wave().size() > 0);
    }
}
