// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;

/** Collects submitted draws; drawing does nothing in the stand-in, so only name tags and model parts are kept (to be read). */
public class SubmitNodeStorage implements SubmitNodeCollector {
    public record NameTagSubmit(Matrix4f pose, float x, float y, Component text, int lightCoords, int color, int backgroundColor, double distanceToCameraSq) {}

    public record ModelPartSubmit(ModelPart part, RenderType renderType, int lightCoords, int overlayCoords, int tintedColor) {}

    public final List<NameTagSubmit> nameTagSubmits = new ArrayList<>();
    public final List<ModelPartSubmit> modelPartSubmits = new ArrayList<>();

    /**
     * The order is ignored and every submit goes into the same lists, whereas the game keeps a
     * separate collection for each order.
     */
    @Override
    public OrderedSubmitNodeCollector order(int order) {
        return this;
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, int lightCoords, int overlayCoords, int tintedColor, SpriteId sprite, SpriteGetter sprites, int outlineColor) {
    }

    @Override
    public <S> void submitCrumblingOverlay(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords, int overlayCoords, int tintedColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
    }

    /** The text centred 0.5 above the attachment, at 0.025 of a block per pixel, on a 25 % dark background. */
    @Override
    public void submitNameTag(PoseStack poseStack, Vec3 nameTagAttachment, int yOffset, Component text, boolean seeThrough, int lightCoords, double distanceToCameraSq, CameraRenderState camera) {
        if (nameTagAttachment == null) return;
        poseStack.pushPose();
        poseStack.translate(nameTagAttachment.x, nameTagAttachment.y + 0.5, nameTagAttachment.z);
        // Unlike the game, the tag is not turned to face the camera, because the camera argument
        // is never used.
        poseStack.scale(0.025F, -0.025F, 0.025F);
        nameTagSubmits.add(new NameTagSubmit(new Matrix4f(poseStack.last().pose()), -Minecraft.getInstance().font.width(text) / 2.0F, yOffset, text,
                lightCoords, seeThrough ? 0xFFFFFFFF : 0x80FFFFFF, 0x40000000, distanceToCameraSq));
        poseStack.popPose();
    }

    @Override
    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int lightCoords, int overlayCoords, TextureAtlasSprite sprite, int tintedColor, int outlineColor) {
        modelPartSubmits.add(new ModelPartSubmit(part, renderType, lightCoords, overlayCoords, tintedColor));
    }
}
