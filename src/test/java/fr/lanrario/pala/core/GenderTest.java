/*
 * Drives the /gender command and its /genre alias, then checks the stored gender, the
 * GenderPayload packets sent to clients and the body-scale attribute that follows. Single changes
 * go out as diffs (replace false) to every online player. A player who joins later gets the full
 * map (replace true), and a player who leaves is broadcast as NONE. The femaleScale setting is
 * read again during ticking, which is why one test changes it and advances the server one second
 * at a time.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.network.GenderPayload;

import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /gender (/genre) : le genre stocké, diffusé aux clients, et la taille du corps qui en découle. */
class GenderTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void femaleIsStoredSentToEveryoneAndShrinksTheBody() {
        ServerPlayer p = TestServer.join(server, "Alice");
        ServerPlayer other = TestServer.join(server, "Voisin");
        // Both packet queues are emptied so that only packets caused by the command are counted.
        p.connection.sentPackets.clear();
        other.connection.sentPackets.clear();
        TestServer.command(p, "gender female");
        assertEquals("female", PalaStorage.get().data(p.getUUID()).gender);
        // The expected diff holds only the player who changed, mapped to the FEMALE byte.
        Map<java.util.UUID, Byte> diff = Map.of(p.getUUID(), PalaGender.FEMALE);
        // The changing player and the other player both get the same diff packet.
        assertEquals(new GenderPayload(false, diff), Core.payloads(p, GenderPayload.class).get(0));
        assertEquals(new GenderPayload(false, diff), Core.payloads(other, GenderPayload.class).get(0));
        assertTrue(TestServer.said(p).contains("Genre : Femme ♀"));
        // With femaleScale at 0.85, the SCALE attribute of a female player reads 0.85.
        assertEquals(0.85, p.getAttributeValue(Attributes.SCALE), 1e-9);
        // Même choix : rien n'est renvoyé.
        p.connection.sentPackets.clear();
        TestServer.command(p, "genre female");
        // Choosing the gender already set sends no packet and only replies with a message.
        assertTrue(Core.payloads(p, GenderPayload.class).isEmpty());
        assertTrue(TestServer.said(p).contains("Genre déjà réglé"));
        TestServer.command(p, "genre none");
        // Going back to none restores a scale of 1.0 and removes the "pala:body_scale" modifier
        // altogether.
        assertEquals(1.0, p.getAttributeValue(Attributes.SCALE), 1e-9);
        assertNull(p.getAttribute(Attributes.SCALE).getModifier(net.minecraft.resources.Identifier.fromNamespaceAndPath("pala", "body_scale")));
    }

    @Test
    void joinGetsEveryGenderAndLeavingClearsIt() {
        ServerPlayer m = TestServer.join(server, "Marc");
        TestServer.command(m, "gender male");
        ServerPlayer late = TestServer.join(server, "Tardif");
        // The first GenderPayload a late joiner receives is the full snapshot, flagged replace.
        GenderPayload all = Core.payloads(late, GenderPayload.class).get(0);
        assertTrue(all.replace());
        assertEquals(PalaGender.MALE, all.genders().get(m.getUUID()));
        server.getPlayerList().remove(m);
        // Index 1 is the next packet after the join snapshot: the leave broadcast, which maps the
        // departed player to NONE.
        GenderPayload gone = Core.payloads(late, GenderPayload.class).get(1);
        assertEquals(new GenderPayload(false, Map.of(m.getUUID(), PalaGender.NONE)), gone);
    }

    @Test
    void femaleScaleSettingIsUsedWithinItsBoundsEverySecond() {
        ServerPlayer p = TestServer.join(server, "Lea");
        TestServer.command(p, "gender female");
        PalaConfig.get().femaleScale = 0.7;
        // Twenty ticks, one second, are enough for the new scale to be picked up.
        TestServer.ticks(server, 20);
        assertEquals(0.7, p.getAttributeValue(Attributes.SCALE), 1e-9);
        PalaConfig.get().femaleScale = 2.0;
        // An out-of-range value of 2.0 is not applied; the scale reads 0.85.
        TestServer.ticks(server, 20);
        assertEquals(0.85, p.getAttributeValue(Attributes.SCALE), 1e-9);
        // The default is put back because other tests share the config.
        PalaConfig.get().femaleScale = 0.85;
    }
}
