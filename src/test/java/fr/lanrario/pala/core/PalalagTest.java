/*
 * Drives the periodic ground cleanup through server ticks and its /palalag command on one shared
 * server. The first test steps the tick count to just before a 15-minute boundary and sets out
 * items, an orb and two arrows. It then runs through the boundary and reads the warnings and the
 * removal count. The second test checks that a non-operator cannot force a cleanup while an
 * operator can, and that the time reply matches PalaLag.secondsLeft. The third counts the
 * TimersPayload packets a client receives.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.network.TimersPayload;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Palalag : le nettoyage des objets au sol toutes les 15 min, ses annonces et son minuteur. */
class PalalagTest {
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
    }

    /**
     * Adds a stack at (x, 70, 300) with zero velocity; each drop is given its own x so the
     * entities stay apart.
     */
    private static ItemEntity drop(double x, ItemStack stack) {
        ItemEntity e = new ItemEntity(level, x, 70, 300, stack, 0, 0, 0);
        level.addFreshEntity(e);
        return e;
    }

    @Test
    void everyFifteenMinutesWarnsThenClearsGroundItemsOrbsAndStuckArrows() {
        ServerPlayer p = TestServer.join(server, "Balayeur");
        server.getPlayerList().op(p.getUUID()); // pas de kick AFK
        // Steps to 1300 ticks before the next multiple of 18000, which is 15 minutes at 20 ticks
        // per second. At tick count 500 this runs 16200 ticks to reach 16700, and the 1300 ticks
        // below then land on 18000, covering both the 60 s and the 10 s warnings.
        TestServer.ticks(server, 18000 - server.getTickCount() % 18000 - 1300);
        ItemEntity dirt = drop(300, new ItemStack(Items.DIRT));
        ItemEntity kept = drop(310, new ItemStack(Items.DIAMOND));
        // An item with unlimited lifetime is expected to survive the cleanup.
        kept.setUnlimitedLifetime();
        ExperienceOrb orb = new ExperienceOrb(level, 320, 70, 300, 5);
        level.addFreshEntity(orb);
        // Une flèche plantée dans la pierre, une autre qui tombe encore dans le vide.
        level.setBlockAndUpdate(new net.minecraft.core.BlockPos(330, 69, 300), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
        Arrow stuck = new Arrow(level, 330.5, 70.1, 300.5, new ItemStack(Items.ARROW), null);
        // The downward push lets it reach the stone block just below within the run.
        stuck.setDeltaMovement(0, -0.5, 0);
        Arrow flying = new Arrow(level, 340, 70, 300, new ItemStack(Items.ARROW), null);
        level.addFreshEntity(stuck);
        level.addFreshEntity(flying);
        // Drains the earlier chat so the next read holds only what the 1300 ticks produced.
        TestServer.said(p);
        TestServer.ticks(server, 1300);
        String said = TestServer.said(p);
        assertTrue(said.contains("[Palalag] Nettoyage des objets au sol dans 60 s."));
        assertTrue(said.contains("[Palalag] Nettoyage des objets au sol dans 10 s."));
        // Three removals are expected: the dirt, the orb and the lodged arrow.
        assertTrue(said.contains("[Palalag] 3 entités retirées."), said);
        assertTrue(dirt.isRemoved() && orb.isRemoved() && stuck.isRemoved());
        assertFalse(kept.isRemoved() || flying.isRemoved());
    }

    @Test
    void nowNeedsAGamemasterAndTimeIsShown() {
        ServerPlayer p = TestServer.join(server, "Curieux");
        drop(400, new ItemStack(Items.DIRT));
        TestServer.command(p, "palalag now");
        // The player is not yet an operator, so no forced cleanup may be reported.
        assertFalse(TestServer.said(p).contains("entités retirées"));
        long left = PalaLag.secondsLeft(server);
        TestServer.command(p, "palalag time");
        // The seconds are split into minutes and a remainder, e.g. 754 gives 12 min 34 s.
        assertTrue(TestServer.said(p).contains("Prochain nettoyage dans " + left / 60 + " min " + left % 60 + " s."));
        server.getPlayerList().op(p.getUUID());
        TestServer.command(p, "palalag now");
        assertTrue(TestServer.said(p).contains("[Palalag] 1 entités retirées."));
    }

    @Test
    void clientsGetTheTimersEverySecond() {
        ServerPlayer p = TestServer.join(server, "Horloge");
        // Aligns to a 20-tick boundary so the following 40 ticks span exactly two once-per-second
        // sends.
        TestServer.ticks(server, 20 - server.getTickCount() % 20);
        p.connection.sentPackets.clear();
        TestServer.ticks(server, 40);
        List<TimersPayload> timers = Core.payloads(p, TimersPayload.class);
        assertEquals(2, timers.size());
        // The later payload carries the seconds left, with 0 for its second timer.
        assertEquals(new TimersPayload((int) PalaLag.secondsLeft(server), 0), timers.get(1));
    }
}
