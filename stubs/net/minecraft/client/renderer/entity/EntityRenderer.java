// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends net.minecraft.world.entity.Entity, S extends net.minecraft.client.renderer.entity.state.EntityRenderState> {
    protected final EntityRenderDispatcher entityRenderDispatcher;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ, float partialTicks) {
        if (!entity.shouldRender(camX, camY, camZ)) return false;
        // The game also passes culling-exempt entities and visible leashes; this stub tests only
        // the inflated box.
        return frustum.isVisible(entity.getBoundingBox().inflate(0.5));
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        Vec3 pos = entity.getPosition(partialTick);
        state.entityType = entity.getType();
        state.x = pos.x;
        state.y = pos.y;
        state.z = pos.z;
        state.ageInTicks = entity.tickCount + partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.eyeHeight = entity.getEyeHeight();
        state.isInvisible = entity.isInvisible();
        state.isDiscrete = entity.isDiscrete();
        state.distanceToCameraSq = entityRenderDispatcher.distanceToSqr(entity);
        BlockPos lightPos = BlockPos.containing(entity.getEyePosition(partialTick));
        state.lightCoords = getBlockLightLevel(entity, lightPos) << 4 | entity.level().getBrightness(LightLayer.SKY, lightPos) << 20;
        state.nameTag = state.distanceToCameraSq < 4096.0 && shouldShowName(entity, state.distanceToCameraSq) ? getNameTag(entity) : null;
        state.nameTagAttachment = state.nameTag == null ? null
                : entity.getAttachments().getNullable(EntityAttachment.NAME_TAG, 0, entity.getYRot(partialTick));
        state.scoreText = null;
        // Always null here; the game fills one leash state per leash.
        state.leashStates = null;
    }

    protected boolean shouldShowName(T entity, double distanceToCameraSq) {
        // The game shows a custom name only if set visible or under the crosshair; here any custom
        // name shows.
        return entity.hasCustomName();
    }

    protected Component getNameTag(T entity) {
        return entity.getDisplayName();
    }

    protected int getBlockLightLevel(T entity, BlockPos pos) {
        // The game uses 15 for a burning entity; here the level is always read.
        return entity.level().getBrightness(LightLayer.BLOCK, pos);
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        if (state.nameTag != null) submitNameTag(state, poseStack, submitNodeCollector, camera);
    }

    /** The name tag above the entity, then the score text a line under it; a sneaking (discrete) entity's tags are not seen through walls. */
    protected void submitNameTag(S state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        submitNodeCollector.submitNameTag(poseStack, state.nameTagAttachment, 0, state.nameTag, !state.isDiscrete, state.lightCoords, state.distanceToCameraSq, camera);
        if (state.scoreText != null) submitNodeCollector.submitNameTag(poseStack, state.nameTagAttachment, 10, state.scoreText, !state.isDiscrete, state.lightCoords, state.distanceToCameraSq, camera);
    }
}
