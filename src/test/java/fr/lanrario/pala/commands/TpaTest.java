/*
 * Tests teleport requests. An accepted request moves the asker onto the target after 3 seconds,
 * and a denied or expired request disappears. A request is refused when it targets the asker
 * itself, an unknown name, or a player whose tpDisabled flag is set. /tptoggle flips that flag and
 * is limited to top ranks.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static fr.lanrario.pala.TestServer.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaStorage;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /tpa, /tpaccept, /tpdeny, /tptoggle. */
class TpaTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void acceptedRequestTeleportsOntoTheTarget() {
        ServerPlayer asker = join(server, "Demandeur");
        ServerPlayer host = join(server, "Hote");
        // The host gets a position and a facing direction, so both can be checked on the asker
        // after the teleport.
        host.snapTo(200.5, 70, -39.5, 90F, 10F);
        command(asker, "tpa Hote");
        assertTrue(said(asker).contains("Demande envoyee a Hote."));
        assertTrue(said(host).contains("Demandeur veut se teleporter a vous"));
        command(host, "tpaccept");
        // The delay starts at acceptance, not when the request is sent.
        assertTrue(said(asker).contains("Demande acceptee, teleportation dans 3 secondes..."));
        // At 55 ticks, which is less than 60, the asker is still at its join x of 0.5.
        ticks(server, 55);
        assertEquals(0.5, asker.getX());
        ticks(server, 10);
        // The asker lands on the host's x and z, with y 71, one block above the host's y of 70.
        assertEquals(new Vec3(200.5, 71, -39.5), asker.position());
        // The asker also takes the host's yaw of 90.
        assertEquals(90F, asker.getYRot());
        // The asker is made invisible as part of the teleport.
        assertTrue(asker.hasEffect(MobEffects.INVISIBILITY));
    }

    @Test
    void deniedRequestTellsBothAndIsGone() {
        ServerPlayer asker = join(server, "Insistant");
        ServerPlayer host = join(server, "Occupe");
        command(asker, "tpa Occupe");
        command(host, "tpdeny");
        assertTrue(said(asker).contains("Occupe a refuse votre demande."));
        assertTrue(said(host).contains("Demande refusee."));
        // Accepting after a deny finds nothing, so the deny removed the request.
        command(host, "tpaccept");
        assertTrue(said(host).contains("Aucune demande en attente."));
    }

    @Test
    void requestExpiresAfterAMinute() {
        ServerPlayer asker = join(server, "Lent");
        ServerPlayer host = join(server, "Absent");
        command(asker, "tpa Absent");
        // 1201 ticks is one tick more than 1200, which is 60 s at 20 ticks per second, so the
        // request has expired.
        ticks(server, 1201);
        command(host, "tpaccept");
        assertTrue(said(host).contains("Aucune demande en attente."));
    }

    @Test
    void requestRefusals() {
        ServerPlayer asker = join(server, "Refuse");
        ServerPlayer quiet = join(server, "Tranquille");
        // Tranquille's chat is drained so the final check can prove nothing reached this player.
        said(quiet);
        command(asker, "tpa Refuse");
        assertTrue(said(asker).contains("Demande vers soi-meme impossible."));
        command(asker, "tpa Personne");
        assertTrue(said(asker).contains("No player was found"));
        // The flag is written directly in storage, without going through /tptoggle.
        PalaStorage.get().data(quiet.getUUID()).tpDisabled = true;
        command(asker, "tpa Tranquille");
        assertTrue(said(asker).contains("Tranquille refuse les demandes de téléportation."));
        // A blocked request sends nothing to the target.
        assertTrue(said(quiet).isEmpty());
    }

    @Test
    void tptoggleIsForTopRanks() {
        ServerPlayer p = join(server, "Star");
        // Without a rank the command is refused and the flag stays false.
        command(p, "tptoggle");
        assertTrue(said(p).contains("Commande réservée aux grades Légende et Divinité."));
        assertFalse(PalaStorage.get().data(p.getUUID()).tpDisabled);
        PalaStorage.get().data(p.getUUID()).rank = "legende";
        command(p, "tptoggle");
        // The first toggle for a legende player turns requests off, and the second turns them back
        // on.
        assertTrue(said(p).contains("Demandes de téléportation refusées."));
        assertTrue(PalaStorage.get().data(p.getUUID()).tpDisabled);
        command(p, "tptoggle");
        assertTrue(said(p).contains("Demandes de téléportation acceptées."));
    }
}
