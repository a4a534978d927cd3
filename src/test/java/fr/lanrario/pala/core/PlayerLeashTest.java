/*
 * Checks leashing one player to another with a lead on one shared server. It covers attaching and
 * releasing, breaking past a distance, escaping by sneaking, tying to a fence knot, and a couple
 * leash that recalls instead of breaking. leash() sets up each pair at its own x so that tests
 * stay apart. Leash state reaches clients in LeashPayload packets, which are read with
 * Core.payloads after a tick.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.network.LeashPayload;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Laisse entre joueurs : mise en laisse, rupture, évasion, poteau, laisse de couple. */
class PlayerLeashTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        PalaConfig.get().requireSameClientVersion = false;
    }

    /** Deux joueurs à x0 et x0 + 2 ; le premier met le second en laisse. */
    static ServerPlayer[] leash(String holder, String target, int x0) {
        ServerPlayer h = TestServer.join(server, holder);
        ServerPlayer t = TestServer.join(server, target);
        h.teleportTo(x0, 64, 0);
        t.teleportTo(x0 + 2, 64, 0);
        // Two leads, so the count shows one lead taken on attach and returned on release.
        h.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEAD, 2));
        // Chat is drained for both players, so each test reads only the messages sent from the
        // leash onward.
        TestServer.said(h);
        TestServer.said(t);
        h.connection.handleUseEntity(t, InteractionHand.MAIN_HAND);
        return new ServerPlayer[] {h, t};
    }

    /**
     * Lead items lying within 3 blocks of the given player's box, used to find the lead dropped by
     * a break.
     */
    static List<ItemEntity> leads(ServerPlayer near) {
        return near.level().getEntitiesOfClass(ItemEntity.class, near.getBoundingBox().inflate(3),
                e -> e.getItem().is(Items.LEAD));
    }

    @Test
    void aLeadHoldsAPlayerAndEveryClientIsTold() {
        ServerPlayer[] p = leash("Maitre", "Chiot", 100);
        assertEquals(1, p[0].getMainHandItem().getCount());
        assertTrue(TestServer.said(p[1]).contains("Maitre t'a mis en laisse."));
        assertTrue(TestServer.said(p[0]).contains("Tu tiens Chiot en laisse."));
        TestServer.ticks(server, 1);
        LeashPayload sync = Core.payloads(p[1], LeashPayload.class).get(0);
        // The payload maps each leashed player's UUID to its holder.
        assertEquals(p[0].getUUID(), sync.leashes().get(p[1].getUUID()).holder());
        // Un second clic rend la laisse.
        p[0].connection.handleUseEntity(p[1], InteractionHand.MAIN_HAND);
        assertEquals(2, p[0].getMainHandItem().getCount());
        assertTrue(TestServer.said(p[1]).contains("Tu n'es plus en laisse."));
    }

    @Test
    void theLeadBreaksBeyondTwelveBlocks() {
        ServerPlayer[] p = leash("Lointain", "Fuyard", 200);
        // 14 blocks from the holder at x 200, past the 12-block limit.
        p[1].teleportTo(214, 64, 0);
        TestServer.ticks(server, 1);
        assertTrue(TestServer.said(p[1]).contains("La laisse a cassé."));
        // Exactly one lead is dropped near the freed player.
        assertEquals(1, leads(p[1]).size());
    }

    @Test
    void sneakingThreeSecondsEscapes() {
        ServerPlayer[] p = leash("Geolier", "Evade", 300);
        p[1].setShiftKeyDown(true);
        // 59 ticks of sneaking are not enough; the 60th tick, three seconds at 20 ticks per
        // second, frees the player.
        TestServer.ticks(server, 59);
        assertFalse(TestServer.said(p[1]).contains("libéré"));
        TestServer.ticks(server, 1);
        assertTrue(TestServer.said(p[1]).contains("Tu t'es libéré de la laisse."));
        assertTrue(TestServer.said(p[0]).contains("Evade s'est libéré."));
    }

    @Test
    void aFenceTiesTheTargetAndOnlyTheOneWhoTiedTakesItBack() {
        ServerPlayer[] p = leash("Cowboy", "Cheval", 400);
        ServerPlayer other = TestServer.join(server, "Passant");
        BlockPos fence = new BlockPos(401, 64, 2);
        p[0].level().setBlockAndUpdate(fence, Blocks.OAK_FENCE.defaultBlockState());
        // Using an empty hand on the fence ties the held player to it and creates a knot.
        Core.useOn(p[0], ItemStack.EMPTY, fence);
        assertTrue(TestServer.said(p[1]).contains("Cowboy t'a attaché(e) à un poteau."));
        LeashFenceKnotEntity knot = LeashFenceKnotEntity.getKnot(p[0].level(), fence).orElseThrow();
        TestServer.ticks(server, 1);
        assertEquals(fence, Core.payloads(p[1], LeashPayload.class).get(0).leashes().get(p[1].getUUID()).knot());

        // Another player's use of the knot leaves it in place.
        other.connection.handleUseEntity(knot, InteractionHand.MAIN_HAND);
        TestServer.ticks(server, 1);
        assertTrue(LeashFenceKnotEntity.getKnot(p[0].level(), fence).isPresent());
        p[0].connection.handleUseEntity(knot, InteractionHand.MAIN_HAND);
        assertTrue(TestServer.said(p[1]).contains("Cowboy a repris ta laisse."));
        assertTrue(knot.isRemoved());
    }

    @Test
    void aCoupleLeashNeverBreaksAndRecallsBeyondSixteenBlocks() {
        ServerPlayer owner = TestServer.join(server, "Roméo");
        ServerPlayer partner = TestServer.join(server, "Juliette");
        // Both players answer pala-age yes; a poppy used on the partner then sends the request
        // that couple accept completes.
        TestServer.command(owner, "pala-age yes");
        TestServer.command(partner, "pala-age yes");
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.POPPY));
        owner.connection.handleUseEntity(partner, InteractionHand.MAIN_HAND);
        TestServer.command(partner, "couple accept");
        assertTrue(PalaCouple.isCouple(owner.getUUID(), partner.getUUID()));

        owner.teleportTo(500, 64, 0);
        partner.teleportTo(502, 64, 0);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEAD));
        owner.connection.handleUseEntity(partner, InteractionHand.MAIN_HAND);
        // 20 blocks from the owner: past both 12 and 16, yet the couple leash does not break.
        partner.teleportTo(520, 64, 0);
        TestServer.said(partner);
        TestServer.ticks(server, 1);
        assertTrue(Core.payloads(partner, LeashPayload.class).get(0).leashes().get(partner.getUUID()).couple());
        assertTrue(TestServer.said(partner).contains("La laisse te ramène à Roméo."));
        assertEquals(500.0, partner.getX(), 1e-6);
        partner.setShiftKeyDown(true); // pas d'évasion en couple
        // 80 ticks of sneaking, beyond the 60 that free an ordinary leash.
        TestServer.ticks(server, 80);
        TestServer.command(partner, "couple unleash");
        assertTrue(TestServer.said(owner).contains("Juliette s'est détaché(e) de la laisse."));
        TestServer.ticks(server, 1);
        assertFalse(Core.payloads(partner, LeashPayload.class).get(0).leashes().containsKey(partner.getUUID()));
    }
}
