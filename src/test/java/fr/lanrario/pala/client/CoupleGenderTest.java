package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import fr.lanrario.pala.core.PalaGender;
import fr.lanrario.pala.network.CouplePayload;
import fr.lanrario.pala.network.GenderPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sexe et couple reçus du serveur : nom de couple local (sauvé), name tags, complétion Tab. */
class CoupleGenderTest {
    static Minecraft mc;
    static Path saved;

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("pala-client");
        saved = dir.resolve("config/lanrario-couple-name.properties");
        Files.createDirectories(saved.getParent());
        Files.writeString(saved, "alice=Bob's boy\nzoe=Max's girl\n");
        mc = Main.startClient(dir, "Alice");
        new ClientPacketListener(mc, new ServerData("LanraRio", "localhost", ServerData.Type.OTHER)).handleLogin(Level.OVERWORLD);
    }

    private static void receive(CustomPacketPayload payload) {
        mc.getConnection().handleCustomPayload(new ClientboundCustomPayloadPacket(payload));
    }

    private static RemotePlayer online(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
        mc.getConnection().handlePlayerInfoUpdate(profile);
        RemotePlayer player = new RemotePlayer(mc.level, profile);
        mc.level.addFreshEntity(player);
        return player;
    }

    @Test
    void localCoupleNameIsReadSavedAndReplacesTheOwnName() throws Exception {
        mc.getConnection().handleSystemChat(new ClientboundSystemChatPacket(Component.literal("Bienvenue Alice !"), false));
        assertTrue(Main.frameText(mc).contains("Bienvenue Bob's boy !"));
        UUID me = mc.getUser().getProfileId();
        receive(new GenderPayload(false, Map.of(me, PalaGender.FEMALE)));
        receive(new CouplePayload(false, Map.of(me, new CouplePayload.Owner(UUID.randomUUID(), "Bob", "Alice"))));
        assertTrue(Files.readString(saved).contains("alice=Bob's girl"));
        receive(new CouplePayload(true, Map.of()));
        String file = Files.readString(saved);
        assertTrue(!file.contains("alice=") && file.contains("zoe=Max's girl"), file);
        assertTrue(Main.frameText(mc).contains("Bienvenue Alice !"));
    }

    @Test
    void nameTagsAndTabCompletionShowGenderAndCouple() {
        RemotePlayer carol = online("Carol"), erin = online("Erin");
        receive(new GenderPayload(true, Map.of(carol.getUUID(), PalaGender.FEMALE, erin.getUUID(), PalaGender.MALE)));
        receive(new CouplePayload(false, Map.of(carol.getUUID(), new CouplePayload.Owner(UUID.randomUUID(), "Dave", "Carol"))));
        EntityRenderDispatcher dispatcher = new EntityRenderDispatcher();
        dispatcher.camera = mc.gameRenderer.mainCamera();
        AvatarRenderer<AbstractClientPlayer> players = new AvatarRenderer<>(new EntityRendererProvider.Context(dispatcher, new ItemModelResolver(), EntityModelSet.vanilla(), new EquipmentAssetManager()), false);
        assertEquals("Dave's girl", players.createRenderState(carol, 1F).nameTag.getString());
        assertEquals("Erin ♂", players.createRenderState(erin, 1F).nameTag.getString());
        List<String> names = List.copyOf(mc.getConnection().getSuggestionsProvider().getOnlinePlayerNames());
        assertTrue(names.contains("Dave_s_girl") && names.contains("Erin"), names.toString());
        assertFalse(names.contains("Carol"));
    }
}
