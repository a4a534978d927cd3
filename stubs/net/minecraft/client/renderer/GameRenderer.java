// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.LightmapRenderState;
import net.minecraft.client.renderer.state.OptionsRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public class GameRenderer implements AutoCloseable {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final OverlayTexture overlayTexture = new OverlayTexture();
    private final LightmapRenderStateExtractor lightmapRenderStateExtractor;
    private final LightmapRenderState lightmapRenderState = new LightmapRenderState();
    private final LevelRenderState levelRenderState = new LevelRenderState();
    private final OptionsRenderState optionsRenderState = new OptionsRenderState();
    private final List<Identifier> requestedPostEffects = new ArrayList<>();
    private float fov;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.lightmapRenderStateExtractor = new LightmapRenderStateExtractor(minecraft);
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    public OverlayTexture overlayTexture() {
        return overlayTexture;
    }

    /** Per-frame state update: post effects are requested afresh each frame, the lightmap is re-extracted. */
    public void update(DeltaTracker deltaTracker) {
        requestedPostEffects.clear();
        lightmapRenderStateExtractor.extract(lightmapRenderState, deltaTracker.getGameTimeDeltaPartialTick(false));
    }

    public void renderLevel(DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        CameraRenderState cameraState = levelRenderState.cameraRenderState;
        PoseStack poseStack = new PoseStack();
        bobHurt(cameraState, poseStack);
        if (optionsRenderState.bobView) {
            bobView(cameraState, poseStack);
        }
        fov = getFov(mainCamera, partialTick, true);
    }

    /** The post effects requested for the last frame, in order. */
    public List<Identifier> requestedPostEffects() {
        return requestedPostEffects;
    }

    /** The field of view of the last level frame, in degrees. */
    public float renderedFov() {
        return fov;
    }

    /** Field of view in degrees: the options FOV, or 70 when the setting is not used. */
    private float getFov(Camera camera, float partialTick, boolean useFovSetting) {
        return useFovSetting ? minecraft.options.fov().get().intValue() : 70.0F;
    }

    /** Hurt camera tilt; the camera transform is not used by the stand-in. */
    private void bobHurt(CameraRenderState cameraState, PoseStack poseStack) {
    }

    /** Walking camera bob; the camera transform is not used by the stand-in. */
    private void bobView(CameraRenderState cameraState, PoseStack poseStack) {
    }

    @Override
    public void close() {
        overlayTexture.close();
    }
}
