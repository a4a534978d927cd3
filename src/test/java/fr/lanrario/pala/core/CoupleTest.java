/*
 * Tests coupling between players through the real packet and command handlers on one shared
 * server. A poppy used on another player sends an offer; the target answers by command; the link
 * is then stored in PalaStorage, checked by PalaCouple and sent to clients as a CouplePayload.
 * Each test joins players under its own names, so no couple carries over between tests, and
 * Core.couple makes a couple directly where the offer flow is not under test. Other tests cover
 * refusal, ending the link from either side, one-way damage protection, and calling the partner by
 * rose or chat, with tick counts that pin the delay.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.network.CouplePayload;

import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Couple : coquelicot offert, réponse, fin du lien, protection du maître, appels par la rose ou le chat. */
class CoupleTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    /**
     * Gives the sender two poppies so a successful offer can be seen as one poppy taken, then
     * sends the use-entity packet for the target.
     */
    static void offer(ServerPlayer from, ServerPlayer to) {
        from.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.POPPY, 2));
        from.connection.handleUseEntity(to, InteractionHand.MAIN_HAND);
    }

    @Test
    void aPoppyAcceptedMakesTheCoupleKnownToEveryone() {
        ServerPlayer bob = TestServer.join(server, "Bob");
        ServerPlayer eve = TestServer.join(server, "Eve");
        TestServer.command(bob, "pala-age yes");
        TestServer.command(eve, "pala-age yes");
        TestServer.command(eve, "gender female");
        TestServer.said(bob);
        TestServer.said(eve);
        offer(bob, eve);
        // One of the two poppies was spent by the accepted offer.
        assertEquals(1, bob.getMainHandItem().getCount());
        assertTrue(TestServer.said(bob).contains("Coquelicot offert à Eve. Réponse sous 60 s."));
        assertTrue(TestServer.said(eve).contains("Bob t'offre un coquelicot et veut t'apprivoiser : tu deviendrais Bob's girl. [Oui] [Non] (60 s)"));
        // A second offer while the first is still pending is refused with its own message.
        offer(bob, eve);
        assertTrue(TestServer.said(bob).contains("Demande déjà envoyée à Eve"));
        // Bob's earlier messages are discarded so the acceptance message checked below comes from
        // the answer alone.
        TestServer.said(bob);
        TestServer.command(eve, "couple accept Bob");
        // The owners map of Bob's first CouplePayload is keyed by the partner's UUID; its value
        // holds the owner's UUID, the owner's name and the partner's real name.
        CouplePayload.Owner entry = Core.payloads(bob, CouplePayload.class).get(0).owners().get(eve.getUUID());
        assertEquals(new CouplePayload.Owner(bob.getUUID(), "Bob", "Eve"), entry);
        assertTrue(TestServer.said(eve).contains("Tu es désormais « Bob's girl »."));
        assertTrue(TestServer.said(bob).contains("Eve a accepté ton coquelicot : « Bob's girl »."));
        assertEquals(bob.getUUID().toString(), PalaStorage.get().data(eve.getUUID()).owner);
        assertTrue(PalaCouple.isCouple(bob.getUUID(), eve.getUUID()));
        // Un tiers arrive : il reçoit les couples connus.
        ServerPlayer late = TestServer.join(server, "Tardif");
        // A player who joins after the couple was made gets the same entry in the first payload
        // sent to it.
        assertEquals(entry, Core.payloads(late, CouplePayload.class).get(0).owners().get(eve.getUUID()));
    }

    @Test
    void minorsUnansweredAndTakenPlayersCannotBeOffered() {
        ServerPlayer a = TestServer.join(server, "Ado");
        ServerPlayer b = TestServer.join(server, "Majeur");
        ServerPlayer c = TestServer.join(server, "Prise");
        ServerPlayer d = TestServer.join(server, "Maitre");
        // Ado has not answered the age question yet, so offering from Ado fails first on that
        // check.
        offer(a, b);
        assertTrue(TestServer.said(a).contains("Réponds d'abord à la question d'âge."));
        TestServer.command(a, "pala-age no");
        TestServer.command(b, "pala-age yes");
        // Once Ado has answered no, an offer to Ado is refused with a message that gives no
        // reason.
        offer(b, a);
        assertTrue(TestServer.said(b).contains("Impossible avec ce joueur."));
        Core.couple(d, c);
        offer(b, c);
        assertTrue(TestServer.said(b).contains("Prise appartient déjà à quelqu'un."));
        // None of the refused offers made anyone Ado's owner.
        assertNull(PalaCouple.ownerOf(a.getUUID()));
    }

    @Test
    void denyAndTheWaysOut() {
        ServerPlayer o = TestServer.join(server, "Owen");
        ServerPlayer t = TestServer.join(server, "Tina");
        TestServer.command(o, "pala-age yes");
        TestServer.command(t, "pala-age yes");
        offer(o, t);
        // Denying clears the pending request, which is why the accept right after finds nothing.
        TestServer.command(t, "couple deny");
        assertTrue(TestServer.said(o).contains("Tina a refusé ton coquelicot."));
        TestServer.command(t, "couple accept");
        assertTrue(TestServer.said(t).contains("Aucune demande en cours."));
        Core.couple(o, t);
        TestServer.said(o);
        TestServer.command(t, "unown");
        assertTrue(TestServer.said(t).contains("Tu n'appartiens plus à Owen."));
        assertTrue(TestServer.said(o).contains("Tina s'est détaché(e) de toi."));
        Core.couple(o, t);
        // Earlier packets are cleared so the last CouplePayload read below can only come from the
        // release.
        o.connection.sentPackets.clear();
        TestServer.command(o, "couple release Tina");
        List<CouplePayload> sent = Core.payloads(o, CouplePayload.class);
        // The released partner's key is present with a null value, which differs from an absent
        // key and marks the couple as gone.
        assertTrue(sent.get(sent.size() - 1).owners().containsKey(t.getUUID()));
        assertNull(sent.get(sent.size() - 1).owners().get(t.getUUID()));
        assertTrue(TestServer.said(o).contains("Tu as libéré Tina."));
        assertNull(PalaCouple.ownerOf(t.getUUID()));
    }

    @Test
    void thePartnerCannotHurtTheOwner() {
        ServerPlayer o = TestServer.join(server, "Roc");
        ServerPlayer t = TestServer.join(server, "Plume");
        Core.couple(o, t);
        // The partner's attack leaves the owner at full health, while the owner's attack on the
        // partner still deals damage, so the protection works one way.
        t.connection.handleAttack(o);
        assertEquals(o.getMaxHealth(), o.getHealth(), 1e-6);
        o.connection.handleAttack(t);
        assertTrue(t.getHealth() < t.getMaxHealth());
    }

    @Test
    void theRoseCallsThePartnerAfterThreeSeconds() {
        ServerPlayer o = TestServer.join(server, "Jardinier");
        ServerPlayer t = TestServer.join(server, "Rose");
        Core.couple(o, t);
        // The owner is moved to x 8000 so the partner's position shows at a glance whether the
        // teleport has happened.
        o.teleportTo(server.overworld(), 8000.5, 70, 0.5, Set.of(), 0, 0, true);
        TestServer.said(t);
        ItemStack rose = new ItemStack(PalaItems.CALLING_ROSE);
        Core.use(o, rose);
        assertTrue(TestServer.said(t).contains("Jardinier t'appelle : téléportation dans 3 s."));
        // Rose en recharge : un second clic ne relance rien.
        Core.use(o, rose);
        assertFalse(TestServer.said(t).contains("t'appelle"));
        // The delay is 3 s at 20 ticks per second, that is 60 ticks: after 59 the partner has not
        // moved, and the 60th tick puts her on the owner.
        TestServer.ticks(server, 59);
        assertFalse(t.position().x > 7000);
        TestServer.ticks(server, 1);
        assertEquals(o.position(), t.position());
        assertTrue(TestServer.said(t).contains("Tu as rejoint Jardinier."));
    }

    @Test
    void callsCanBeTurnedOffAndChatCallsByName() {
        ServerPlayer o = TestServer.join(server, "Berger");
        ServerPlayer t = TestServer.join(server, "Brebis");
        Core.couple(o, t);
        TestServer.command(t, "couple summon off");
        // A chat line with "au pied" and the partner's name is read as a call; with calls switched
        // off the owner is told so, a tick or two later.
        o.connection.handleChat("Au pied, Brebis !");
        TestServer.ticks(server, 2);
        assertTrue(TestServer.said(o).contains("Brebis a coupé les appels."));
        TestServer.command(t, "couple summon on");
        o.teleportTo(server.overworld(), 8100.5, 70, 0.5, Set.of(), 0, 0, true);
        // Lowercase without punctuation still matches, and 62 ticks cover the 60-tick countdown.
        o.connection.handleChat("au pied brebis");
        TestServer.ticks(server, 62);
        assertEquals(o.position(), t.position());
        // Le partenaire qui coupe pendant le compte à rebours annule l'appel.
        o.teleportTo(server.overworld(), 8200.5, 70, 0.5, Set.of(), 0, 0, true);
        Core.use(o, new ItemStack(PalaItems.CALLING_ROSE));
        // Switching calls off during the countdown cancels the call: after 80 ticks the partner is
        // still near x 8100, below 8150, while the owner is at 8200.
        TestServer.command(t, "couple summon off");
        TestServer.ticks(server, 80);
        assertTrue(t.position().x < 8150);
    }

    @Test
    void combatBlocksTheCall() {
        ServerPlayer o = TestServer.join(server, "Guerrier");
        ServerPlayer t = TestServer.join(server, "Amie");
        ServerPlayer foe = TestServer.join(server, "Ennemi");
        Core.couple(o, t);
        // A hit from a third player puts the partner in combat, which makes the owner's next rose
        // use fail with a message to the owner.
        foe.connection.handleAttack(t);
        Core.use(o, new ItemStack(PalaItems.CALLING_ROSE));
        assertTrue(TestServer.said(o).contains("Amie est en combat."));
    }
}
