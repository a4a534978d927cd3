/*
 * Seeds a saved couple-name file with lines for alice and zoe, joins as Alice, and then feeds
 * gender and couple payloads as if the server had sent them. It checks the rewritten file, chat
 * text already on screen, player name tags and the Tab completion names. The file's lines are
 * keyed by lowercase player name, and both tests share the one client.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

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
        mc = TestClient.join(dir, "Alice");
    }

    private static void receive(CustomPacketPayload payload) {
        TestClient.fromServer(mc, payload);
    }

    private static RemotePlayer online(String name) {
        return TestClient.other(mc, name, mc.player.getX(), mc.player.getY(), mc.player.getZ());
    }

    @Test
    void localCoupleNameIsReadSavedAndReplacesTheOwnName() throws Exception {
        // à l'arrivée, le serveur dit qu'Alice n'est en couple avec personne : son nom sauvé est oublié, pas celui de Zoé
        String file = Files.readString(saved);
        // Only Alice's own line is dropped while zoe's survives, so the file is rewritten line by
        // line rather than cleared.
        assertTrue(!file.contains("alice=") && file.contains("zoe=Max's girl"), file);
        // The welcome line is shown before any couple exists, so the later check proves that text
        // already in the chat is redrawn with the couple name.
        TestClient.fromServer(mc, p -> p.sendSystemMessage(Component.literal("Bienvenue Alice !")));
        assertTrue(Main.frameText(mc).contains("Bienvenue Alice !"));
        UUID me = mc.getUser().getProfileId();
        // The gender is set before the couple arrives, so the name built from partner "Bob" ends
        // in "girl", and the saved line changes from "Bob's boy" to "Bob's girl".
        TestClient.say(mc, "/genre female");
        receive(new CouplePayload(false, Map.of(me, new CouplePayload.Owner(UUID.randomUUID(), "Bob", "Alice"))));
        assertTrue(Files.readString(saved).contains("alice=Bob's girl"));
        assertTrue(Main.frameText(mc).contains("Bienvenue Bob's girl !"));
    }

    @Test
    void nameTagsAndTabCompletionShowGenderAndCouple() {
        RemotePlayer carol = online("Carol"), erin = online("Erin");
        // Carol is female and in a couple, while Erin is male and single, so the two cases give
        // different name tags.
        receive(new GenderPayload(true, Map.of(carol.getUUID(), PalaGender.FEMALE, erin.getUUID(), PalaGender.MALE)));
        receive(new CouplePayload(false, Map.of(carol.getUUID(), new CouplePayload.Owner(UUID.randomUUID(), "Dave", "Carol"))));
        EntityRenderDispatcher dispatcher = new EntityRenderDispatcher();
        dispatcher.camera = mc.gameRenderer.mainCamera();
        // A renderer is built by hand with the game camera, so createRenderState can produce the
        // name tags without rendering a frame.
        AvatarRenderer<AbstractClientPlayer> players = new AvatarRenderer<>(new EntityRendererProvider.Context(dispatcher, new ItemModelResolver(), EntityModelSet.vanilla(), new EquipmentAssetManager()), false);
        assertEquals("Dave's girl", players.createRenderState(carol, 1F).nameTag.getString());
        // Without a couple, the tag is the player's own name followed by the gender sign.
        assertEquals("Erin ♂", players.createRenderState(erin, 1F).nameTag.getString());
        List<String> names = List.copyOf(mc.getConnection().getSuggestionsProvider().getOnlinePlayerNames());
        // Worked: "Dave's girl" is offered as "Dave_s_girl", with the apostrophe and space turned
        // into underscores, and Carol's real name is no longer offered.
        assertTrue(names.contains("Dave_s_girl") && names.contains("Erin"), names.toString());
        assertFalse(names.contains("Carol"));
    }
}
