package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.lanrario.pala.network.CarryPayload;
import fr.lanrario.pala.network.LeashPayload;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.EntityTypes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Portage (bras levés du porteur) et laisses (cordes dessinées, le joueur local en couple tiré vers l'ancre). */
class CarryLeashTest {
    static Minecraft mc;
    static AvatarRenderer<AbstractClientPlayer> players;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.join("Alice");
        EntityRenderDispatcher dispatcher = new EntityRenderDispatcher();
        dispatcher.camera = mc.gameRenderer.mainCamera();
        players = new AvatarRenderer<>(new EntityRendererProvider.Context(dispatcher, new ItemModelResolver(), EntityModelSet.vanilla(), new EquipmentAssetManager()), false);
        dispatcher.setRenderers(Map.of(EntityTypes.PLAYER, players));
    }

    private static void receive(CustomPacketPayload payload) {
        TestClient.fromServer(mc, payload);
    }

    /** A player who joined the server, this far east of the local player. */
    private static RemotePlayer player(String name, double x) {
        return TestClient.other(mc, name, mc.player.getX() + x, mc.player.getY(), mc.player.getZ());
    }

    @Test
    void carrierRaisesItsArmsOnlyForAPlayerInArms() {
        RemotePlayer bob = player("Bob", 5), carol = player("Carol", 5);
        carol.startRiding(bob); // on the client only: the server lets a player ride a player through the mod's carry alone
        AvatarRenderState state = players.createRenderState(bob, 1F);
        players.getModel().setupAnim(state);
        float vanilla = players.getModel().rightArm.xRot;
        receive(new CarryPayload(Set.of(carol.getUUID())));
        players.getModel().setupAnim(state);
        assertEquals(-0.85F, players.getModel().rightArm.xRot);
        receive(new CarryPayload(Set.of()));
        players.getModel().setupAnim(state);
        assertEquals(vanilla, players.getModel().rightArm.xRot);
    }

    @Test
    void ropesAreAddedToTheRenderStateOfTheVisibleEnd() {
        RemotePlayer erin = player("Erin", 2), fred = player("Fred", 4);
        receive(new LeashPayload(Map.of(erin.getUUID(), LeashPayload.Anchor.holder(fred.getUUID(), false),
                mc.player.getUUID(), LeashPayload.Anchor.holder(fred.getUUID(), false))));
        mc.tick(); // caméra à la 1re personne sur le joueur local
        assertEquals(1, players.createRenderState(erin, 1F).leashStates.size());
        // le joueur local n'est pas dessiné : sa corde part de celui qui la tient
        assertEquals(1, players.createRenderState(fred, 1F).leashStates.size());
        assertEquals(null, players.createRenderState(mc.player, 1F).leashStates);
    }

    /** Vitesse x du joueur local après un tick, tenu en laisse par Dave à cette distance. */
    private static double pull(double distance, double speed, boolean couple) {
        RemotePlayer dave = player("Dave", distance);
        mc.player.setOnGround(true);
        mc.player.setDeltaMovement(speed, 0, 0);
        receive(new LeashPayload(Map.of(mc.player.getUUID(), LeashPayload.Anchor.holder(dave.getUUID(), couple))));
        mc.tick();
        TestClient.leave(mc, "Dave");
        return mc.player.getDeltaMovement().x;
    }

    @Test
    void coupleLeashPullsTowardTheHolderAndBrakesPastTheRadius() {
        assertEquals(0, pull(1, 0, true), 1e-9); // zone morte
        assertEquals(0, pull(4.25, 0, false), 1e-9); // laisse simple : rien
        assertEquals(0.055 * 0.5, pull(4.25, 0, true), 1e-9); // mi-chemin de la rampe
        // au-delà de 6,9 (7,1 après le pas de 0,1 de ce tick) : l'éloignement est annulé, puis traction pleine + 0,2 × 0,8
        assertEquals(0.055 + 0.16, pull(7.0, -0.1, true), 1e-9);
    }
}
