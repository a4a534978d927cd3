// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

public class LevelRenderer {
    private final Minecraft minecraft;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** How many times every chunk was asked to be meshed again. */
    public int allChangedCount;

    /** Asks every chunk to be meshed again; nothing is meshed here, the request is counted. */
    public void allChanged() { allChangedCount++; }

    /** The level's entities, as the game extracts their render states then submits them before drawing (not the
     *  camera's own entity in first person, nor those its renderer finds too far). Nothing is drawn, but each submitted
     *  name tag is written into the frame where it falls on the screen; those behind the camera are left out. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void extractEntities(GuiGraphicsExtractor graphics, float partialTick) {
        Camera camera = minecraft.gameRenderer.mainCamera();
        minecraft.getEntityRenderDispatcher().camera = camera;
        Vec3 eye = camera.position();
        SubmitNodeStorage nodes = new SubmitNodeStorage();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            EntityRenderer renderer = minecraft.getEntityRenderDispatcher().getRenderer(entity);
            if (entity == camera.entity() && !camera.isDetached() || !renderer.shouldRender(entity, new Frustum(), eye.x, eye.y, eye.z, partialTick)) continue;
            PoseStack poseStack = new PoseStack();
            Vec3 at = entity.getPosition(partialTick).subtract(eye);
            poseStack.translate(at.x, at.y, at.z);
            renderer.submit(renderer.createRenderState(entity, partialTick), poseStack, nodes, new CameraRenderState());
        }
        double yaw = Math.toRadians(camera.yRot()), pitch = Math.toRadians(camera.xRot());
        Vec3 forward = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw)), up = right.cross(forward);
        double scale = graphics.guiHeight() / 2.0 / Math.tan(Math.toRadians(minecraft.gameRenderer.renderedFov()) / 2);
        for (SubmitNodeStorage.NameTagSubmit tag : nodes.nameTagSubmits) {
            Vector3f p = tag.pose().transformPosition(0, tag.y(), 0, new Vector3f());
            Vec3 v = new Vec3(p.x, p.y, p.z);
            double depth = v.dot(forward);
            if (depth > 0.05) graphics.centeredText(minecraft.font, tag.text(), (int) Math.round(graphics.guiWidth() / 2.0 + v.dot(right) * scale / depth),
                    (int) Math.round(graphics.guiHeight() / 2.0 - v.dot(up) * scale / depth), tag.color());
        }
    }

    private void submitBlockOutline(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, LevelRenderState levelRenderState) {
        BlockOutlineRenderState state = levelRenderState.blockOutlineRenderState;
        if (state == null) return;
        poseStack.pushPose();
        if (state.highContrast()) {
            submitHitOutline(poseStack, submitNodeCollector, RenderTypes.lines(), state, 0xFF000000, 7.0F, false);
        }
        submitHitOutline(poseStack, submitNodeCollector, RenderTypes.lines(), state, state.highContrast() ? 0xFF00FFFF : 0x66000000, 1.0F, state.isTranslucent());
        poseStack.popPose();
    }

    /** Draws the outline of the targeted shape; drawing does nothing in the stand-in. */
    private void submitHitOutline(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, RenderType renderOutlineBox, BlockOutlineRenderState state, int color, float thickness, boolean isCutoutOutline) {
    }
}
