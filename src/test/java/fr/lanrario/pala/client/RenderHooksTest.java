/*
 * Builds a standalone player renderer on the game's main camera and renders players into a fresh
 * SubmitNodeStorage, so tests can read the name tag and model part submits a render produces. The
 * crosshair test reads fills from an extracted HUD frame instead. Bob stands at Alice's position.
 * After each test, the name tag mod and its hide setting are switched off and the camera goes back
 * to first person, since tests change both.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.impl.NameTagMod;

import java.awt.Color;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Fill;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.SubmitNodeStorage.NameTagSubmit;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What the renderers submit and the HUD draws: name tags, hurt armour, the crosshair. */
class RenderHooksTest {
    static Minecraft mc;
    static AvatarRenderer<AbstractClientPlayer> players;
    static RemotePlayer bob;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.join("Alice");
        EntityRenderDispatcher dispatcher = new EntityRenderDispatcher();
        // The renderer works from this dispatcher's camera, so it is set before any submit.
        dispatcher.camera = mc.gameRenderer.mainCamera();
        players = new AvatarRenderer<>(new EntityRendererProvider.Context(dispatcher, new ItemModelResolver(), EntityModelSet.vanilla(), new EquipmentAssetManager()), false);
        bob = TestClient.other(mc, "Bob", mc.player.getX(), mc.player.getY(), mc.player.getZ());
    }

    @AfterEach
    void reset() {
        Mod tags = LanraRioClient.mods().getMod("nametag");
        tags.setToggled(false);
        tags.getSetting(NameTagMod.HIDE_PLAYERS).setCheckToggled(false);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
    }

    /** One render of the player, as the level renderer extracts then submits it. */
    private static SubmitNodeStorage submit(AbstractClientPlayer player) {
        SubmitNodeStorage nodes = new SubmitNodeStorage();
        // Partial tick 1.0 takes the entity state at the end of the tick, and a new storage per
        // call means each result holds this one render only.
        players.submit(players.createRenderState(player, 1.0F), new PoseStack(), nodes, new CameraRenderState());
        return nodes;
    }

    @Test
    void nameTagModSizesColoursAndPlacesTheTag() {
        // Captured with the mod off, as the reference the styled tag is compared to.
        NameTagSubmit vanilla = submit(bob).nameTagSubmits.get(0);
        Mod tags = LanraRioClient.mods().getMod("nametag");
        tags.setToggled(true);
        tags.getSetting(NameTagMod.SIZE).setCurrentNumber(2.0F);
        tags.getSetting(NameTagMod.Y_POS).setCurrentNumber(3.5F);
        tags.getSetting(NameTagMod.FONT_COLOR).setColor(new Color(255, 0, 0));
        tags.getSetting(NameTagMod.OPACITY).setCurrentNumber(128.0F);
        NameTagSubmit styled = submit(bob).nameTagSubmits.get(0);
        // Size 2 doubles the scale entry of the pose, and the Y position setting raises the tag by
        // 1.0 in translation. Font colour (255, 0, 0) comes out as ARGB 0xFFFF0000 with full
        // alpha, and opacity 128 = 0x80 becomes the alpha of a black background.
        assertEquals(2.0F * vanilla.pose().m00(), styled.pose().m00(), 1e-6F);
        assertEquals(vanilla.pose().m31() + 1.0F, styled.pose().m31(), 1e-5F);
        assertEquals(0xFFFF0000, styled.color());
        assertEquals(0x80000000, styled.backgroundColor());
    }

    @Test
    void nameTagModHidesOtherPlayersAndShowsTheOwnTagInThirdPerson() {
        Mod tags = LanraRioClient.mods().getMod("nametag");
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // In third person with the mod off, no tag is submitted for the local player.
        assertTrue(submit(mc.player).nameTagSubmits.isEmpty());
        tags.setToggled(true);
        tags.getSetting(NameTagMod.HIDE_PLAYERS).setCheckToggled(true);
        // With the mod on, the player's own tag appears, while hiding players removes Bob's.
        assertEquals(1, submit(mc.player).nameTagSubmits.size());
        assertTrue(submit(bob).nameTagSubmits.isEmpty());
    }

    @Test
    void hurtArmourIsSubmittedRed() {
        bob.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        // The chestplate is the first model part submitted, and without hurt time it carries no
        // overlay.
        assertEquals(OverlayTexture.NO_OVERLAY, submit(bob).modelPartSubmits.get(0).overlayCoords());
        bob.hurtTime = 10;
        assertEquals(OverlayTexture.pack(0.0F, true), submit(bob).modelPartSubmits.get(0).overlayCoords());
        // Reset so that Bob renders normally in later tests.
        bob.hurtTime = 0;
    }

    @Test
    void crosshairModDrawsItsCrossAtTheCentre() {
        // 4 px arms, 2 px from the 1 px square at the centre (427, 240) of the 854 x 480 screen
        List<Fill> arms = List.of(new Fill(421, 240, 425, 241, -1), new Fill(430, 240, 434, 241, -1),
                new Fill(427, 234, 428, 238, -1), new Fill(427, 243, 428, 247, -1));
        // Checked first with the mod off, so the four fills are known to come from the mod. The
        // left arm runs from 421 to 425, ending 2 px before the centre square at 427; the right
        // arm starts at 428 + 2 = 430 and ends at 434. The vertical arms at 234–238 and 243–247
        // follow the same rule, and colour -1 sets every ARGB bit.
        assertFalse(mc.extractFrame(0, 0).drawnFills().containsAll(arms));
        LanraRioClient.mods().getMod("crosshair").setToggled(true);
        assertTrue(mc.extractFrame(0, 0).drawnFills().containsAll(arms));
    }
}
