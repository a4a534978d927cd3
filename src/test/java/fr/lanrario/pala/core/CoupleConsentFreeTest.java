/*
 * Runs against PostgreSQL with coupleConsentFree set to true in the database, and checks what the
 * rule changes. Players who say they are minors are disconnected at once, and those who give no
 * answer within a minute are disconnected as well. Between partners, the calling rose, the cage
 * and the heart locket act without the other's answer. A carried partner who gets off is put back
 * on. Each test forms its couple through Core.couple with two players who answered yes.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * La règle coupleConsentFree (effective seulement sur PostgreSQL), réglée en base : les mineurs sont renvoyés,
 * appels, cage et médaillon se passent de réponse, la portée est remontée.
 */
class CoupleConsentFreeTest {
    /**
     * A schema name per process, dropped in stop().
     */
    static final String SCHEMA = "pala_consent_" + ProcessHandle.current().pid();
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        Assumptions.assumeTrue(Core.PG_URL != null, "PALA_TEST_PG_URL unset");
        server = Core.dbServer(SCHEMA);
        level = server.overworld();
        // Waits until the setting read from the database is in effect; the assert fails start if
        // ten seconds were not enough.
        Core.setting(server, SCHEMA, "pala.json", "coupleConsentFree", "true", PalaCouple::consentFree);
        assertTrue(PalaCouple.consentFree());
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) server.stopServer();
        if (Core.PG_URL != null) Core.sql("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
    }

    @Test
    void minorsAreSentAwayAtOnceAndSilentPlayersAfterAMinute() {
        ServerPlayer minor = TestServer.join(server, "Jeune");
        TestServer.command(minor, "pala-age no");
        // A no answer disconnects at once, with no wait.
        assertTrue(minor.connection.disconnectReason.getString().contains("Serveur réservé aux majeurs (18 ans ou plus)."));
        ServerPlayer silent = TestServer.join(server, "Muet");
        ServerPlayer adult = TestServer.join(server, "Adulte");
        TestServer.command(adult, "pala-age yes");
        // Muet has not answered and was told that it has one minute.
        assertTrue(TestServer.said(silent).contains("réponds à la question d'âge dans la minute."));
        // 1180 ticks is just under 1200, one minute; 40 more go past it, so the two checks bracket
        // the limit.
        TestServer.ticks(server, 1180);
        assertFalse(silent.connection.isDisconnected());
        TestServer.ticks(server, 40);
        assertTrue(silent.connection.disconnectReason.getString().contains("Reconnecte-toi et réponds à la question d'âge."));
        assertFalse(adult.connection.isDisconnected());
        // Revenu, il est renvoyé de nouveau s'il a dit non.
        ServerPlayer back = TestServer.join(server, "Jeune");
        TestServer.ticks(server, 20);
        assertTrue(back.connection.isDisconnected());
        // Reset by an op after more than a minute online: the minute starts again.
        Core.console(server, "pala-age reset Adulte");
        TestServer.ticks(server, 40);
        assertFalse(adult.connection.isDisconnected());
        TestServer.ticks(server, 1200);
        assertTrue(adult.connection.isDisconnected());
    }

    @Test
    void theRoseCallsAtOnceEvenWithCallsOff() {
        ServerPlayer o = TestServer.join(server, "Appelant");
        ServerPlayer t = TestServer.join(server, "Appelee");
        Core.couple(o, t);
        // Even with calls turned off by the partner, the rose moves the partner to the caller's
        // position at once.
        TestServer.command(t, "couple summon off");
        o.teleportTo(level, 300.5, 70, 0.5, Set.of(), 0, 0, true);
        Core.use(o, new ItemStack(PalaItems.CALLING_ROSE));
        assertEquals(o.position(), t.position());
    }

    @Test
    void cageAndLocketNeedNoAnswer() {
        // Lays a 10 × 10 stone floor at y 69 around x 400 so that the cage has a block to sit on
        // and both players stand on solid ground.
        for (int dx = -4; dx <= 5; dx++)
            for (int dz = -4; dz <= 5; dz++) level.setBlockAndUpdate(new BlockPos(400 + dx, 69, dz), Blocks.STONE.defaultBlockState());
        ServerPlayer o = TestServer.join(server, "Maitre");
        ServerPlayer t = TestServer.join(server, "Captive");
        Core.couple(o, t);
        o.teleportTo(level, 397.5, 70, 0.5, Set.of(), 0, 0, true);
        t.teleportTo(level, 403.5, 70, 0.5, Set.of(), 0, 0, true);
        // Places the cage on the stone at (400, 69, 0); the next two empty-hand uses on it cage
        // the partner, then free them.
        Core.useOn(o, new ItemStack(PalaBlocks.CAGE.asItem()), new BlockPos(400, 69, 0));
        Core.useOn(o, ItemStack.EMPTY, new BlockPos(400, 70, 0));
        assertTrue(PalaCage.isCaged(t.getUUID()));
        Core.useOn(o, ItemStack.EMPTY, new BlockPos(400, 70, 0));
        assertFalse(PalaCage.isCaged(t.getUUID()));
        o.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.HEART_LOCKET));
        // Using the locket on the partner makes them captive and puts them in spectator mode.
        o.connection.handleUseEntity(t, InteractionHand.MAIN_HAND);
        assertTrue(PalaCaptive.isCaptive(t.getUUID()));
        assertEquals(GameType.SPECTATOR, t.gameMode());
    }

    @Test
    void aCarriedPartnerWhoGetsOffIsPutBackOn() {
        ServerPlayer o = TestServer.join(server, "Costaud");
        ServerPlayer t = TestServer.join(server, "Portee");
        Core.couple(o, t);
        TestServer.said(t);
        // Using an empty hand on the partner carries them; Core.couple left the hand empty.
        o.connection.handleUseEntity(t, InteractionHand.MAIN_HAND);
        assertTrue(TestServer.said(t).contains("(lui seul te repose ; /unown pour te libérer)"));
        t.stopRiding();
        // One tick is enough for the partner to ride the same player again.
        TestServer.ticks(server, 1);
        assertSame(o, t.getVehicle());
    }
}
