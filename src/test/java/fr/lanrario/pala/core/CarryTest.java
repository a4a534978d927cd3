/*
 * Tests carrying a coupled partner. The owner uses her once to make her ride him at half scale, on
 * the shoulder when he stands or in his arms when he sneaks, and uses her again to put her down at
 * scale 1. Other players learn who is carried in the arms through CarryPayload packets, whose arms
 * set holds the UUIDs. Carrying is refused when she sneaks, when he is in combat and for a player
 * not coupled with her. She follows him through a teleport to another dimension and is set down
 * when the couple ends.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.network.CarryPayload;

import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Porter sa partenaire : clic droit main vide, sur l'épaule (debout) ou dans les bras (accroupi). */
class CarryTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    /**
     * Goes through the network handler, the same path as a real right-click on the partner.
     */
    static void click(ServerPlayer owner, ServerPlayer partner) {
        owner.connection.handleUseEntity(partner, InteractionHand.MAIN_HAND);
    }

    @Test
    void onTheShoulderThenPutDown() {
        ServerPlayer o = TestServer.join(server, "Porteur");
        ServerPlayer t = TestServer.join(server, "Portee");
        Core.couple(o, t);
        TestServer.said(o);
        click(o, t);
        assertSame(o, t.getVehicle());
        assertTrue(TestServer.said(o).contains("Tu portes Portee sur ton épaule."));
        assertTrue(TestServer.said(t).contains("Porteur te porte sur son épaule. (Shift pour descendre)"));
        // Being carried halves her scale, and putting her down restores 1.0.
        assertEquals(0.5, t.getAttributeValue(Attributes.SCALE), 1e-9);
        click(o, t);
        assertNull(t.getVehicle());
        assertEquals(1.0, t.getAttributeValue(Attributes.SCALE), 1e-9);
    }

    @Test
    void sneakingCarriesInTheArmsAndEveryoneIsTold() {
        ServerPlayer o = TestServer.join(server, "Bras");
        ServerPlayer t = TestServer.join(server, "Cocon");
        ServerPlayer seen = TestServer.join(server, "Temoin");
        Core.couple(o, t);
        // Clearing the witness's packets first means only payloads sent by this carry are read;
        // the last payload is taken as the current state.
        seen.connection.sentPackets.clear();
        o.setShiftKeyDown(true);
        click(o, t);
        o.setShiftKeyDown(false);
        List<CarryPayload> sent = Core.payloads(seen, CarryPayload.class);
        // While he sneaks, the last payload's arms set is exactly her UUID.
        assertEquals(Set.of(t.getUUID()), sent.get(sent.size() - 1).arms());
        click(o, t);
        sent = Core.payloads(seen, CarryPayload.class);
        assertFalse(sent.get(sent.size() - 1).arms().contains(t.getUUID()));
    }

    @Test
    void aSneakingPartnerAFightOrAStrangerIsNotCarried() {
        ServerPlayer o = TestServer.join(server, "Fort");
        ServerPlayer t = TestServer.join(server, "Tetue");
        ServerPlayer x = TestServer.join(server, "Inconnu");
        Core.couple(o, t);
        // She sneaks, so the refusal names her; she is not picked up.
        t.setShiftKeyDown(true);
        click(o, t);
        t.setShiftKeyDown(false);
        assertTrue(TestServer.said(o).contains("Tetue est accroupie."));
        // The stranger's hit on the owner puts him in combat, so the next attempt is refused.
        x.connection.handleAttack(o);
        click(o, t);
        assertTrue(TestServer.said(o).contains("Impossible en combat."));
        assertNull(t.getVehicle());
        // The stranger has answered the age question but has no couple link with her, and his use
        // still leaves her on foot.
        TestServer.command(x, "pala-age yes");
        click(x, t);
        assertNull(t.getVehicle());
    }

    @Test
    void sheFollowsWhenHeTeleportsFarOrToAnotherWorld() {
        ServerPlayer o = TestServer.join(server, "Voyageur");
        ServerPlayer t = TestServer.join(server, "Passagere");
        Core.couple(o, t);
        click(o, t);
        // He teleports to the Nether; two ticks later she is in the same level and still riding
        // him.
        o.teleportTo(server.getLevel(Level.NETHER), 40.5, 64, 40.5, Set.of(), 0, 0, true);
        TestServer.ticks(server, 2);
        assertSame(server.getLevel(Level.NETHER), t.level());
        assertSame(o, t.getVehicle());
        // Fin du couple : elle est reposée.
        TestServer.command(t, "unown");
        assertNull(t.getVehicle());
        assertEquals(1.0, t.getAttributeValue(Attributes.SCALE), 1e-9);
    }
}
