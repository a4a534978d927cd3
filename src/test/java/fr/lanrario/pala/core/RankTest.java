/*
 * Checks /pala rank and the permission nodes of ranks on one shared server, with an operator
 * joined at start. A rank whose nodes include the pala.* wildcard can run admin commands. The
 * default rank can use neither ranking nor /feed. A rank given pala.afk.* avoids the AFK kick that
 * removes an unranked idle player.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /pala rank et les nœuds de permission des grades (pala.*, parent.*, ops). */
class RankTest {
    static MinecraftServer server;
    static ServerPlayer op;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        op = TestServer.join(server, "Admin");
        server.getPlayerList().op(op.getUUID());
    }

    /**
     * Reads the rank stored for the player; an unranked player holds "default".
     */
    static String rank(ServerPlayer p) {
        return PalaStorage.get().data(p.getUUID()).rank;
    }

    @Test
    void anOpGivesARankWhoseWildcardMakesItAdmin() {
        ServerPlayer heros = TestServer.join(server, "Heros");
        ServerPlayer other = TestServer.join(server, "Autre");
        TestServer.said(op);
        TestServer.command(op, "pala rank Heros heros");
        assertTrue(TestServer.said(op).contains("Heros -> rang heros."));
        assertEquals("heros", rank(heros));
        // pala.* couvre pala.admin : le héros range à son tour.
        TestServer.command(heros, "pala rank Autre heros");
        // Heros, once ranked, can rank another player.
        assertEquals("heros", rank(other));
        TestServer.said(heros);
        TestServer.command(heros, "stafflist");
        String staff = TestServer.said(heros);
        assertTrue(staff.contains("- Heros") && staff.contains("- Autre") && staff.contains("- Admin"), staff);
    }

    @Test
    void theDefaultRankHasNoAdminNode() {
        ServerPlayer simple = TestServer.join(server, "Simple");
        TestServer.command(simple, "pala rank Simple heros");
        // The self-ranking attempt is refused, and the stored rank stays default.
        assertEquals("default", rank(simple));
        TestServer.command(simple, "feed");
        assertTrue(TestServer.said(simple).contains("Commande réservée aux grades Légende et Divinité."));
    }

    @Test
    void aParentWildcardLetsAnIdlePlayerStayWhileOthersAreKickedForAfk() {
        // Settings are changed in memory for the shared server; the gardien rank gets only the AFK
        // wildcard.
        PalaConfig.get().afkKickMinutes = 1;
        PalaConfig.get().requireSameClientVersion = false;
        PalaConfig.get().rankNodes.put("gardien", java.util.List.of("pala.afk.*"));
        ServerPlayer guard = TestServer.join(server, "Gardien");
        ServerPlayer idle = TestServer.join(server, "Dormeur");
        PalaStorage.get().data(guard.getUUID()).rank = "gardien";
        // 62 seconds is past the one-minute AFK limit.
        TestServer.ticks(server, 20 * 62);
        assertTrue(idle.connection.disconnectReason.getString().contains("Expulse pour AFK (1 min sans activite)."));
        TestServer.ticks(server, 20 * 600); // au-delà des 10 min de grâce des gradés
        // The disconnect reason is attached to show why the guard left if the check fails.
        assertFalse(guard.hasDisconnected(), String.valueOf(guard.connection.disconnectReason));
    }
}
