/*
 * Draws an iron-chest block entity as a single vanilla chest model, with a texture picked by the
 * chest's type, and for transparent types also floats its top contents above it.
 * extractRenderState copies what submit needs into a reusable State: lid openness, facing, sprite,
 * and up to nine item render states with their positions, a shared scale and a spin angle. submit
 * draws the model under the facing transform, then draws each item in unrotated block space, so
 * the item layout is the same whichever way the chest faces.
 */
package fr.lanrario.pala.ironchest.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.lanrario.pala.ironchest.IronChestBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.object.chest.ChestModel;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.ChestRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class IronChestRenderer implements BlockEntityRenderer<IronChestBlockEntity, IronChestRenderer.State> {

    /**
     * Item anchor points in block units: the eight corners of a 2x2x2 grid at heights 0.45 and
     * 0.10, then the block centre at index 8, which is used when only one stack shows.
     */
    private static final float[][] SHIFTS = {
            {0.30f, 0.45f, 0.30f}, {0.70f, 0.45f, 0.30f},
            {0.30f, 0.45f, 0.70f}, {0.70f, 0.45f, 0.70f},
            {0.30f, 0.10f, 0.30f}, {0.70f, 0.10f, 0.30f},
            {0.30f, 0.10f, 0.70f}, {0.70f, 0.10f, 0.70f},
            {0.50f, 0.32f, 0.50f}
    };

    private final ChestModel model;
    private final SpriteGetter sprites;
    private final ItemModelResolver items;

    public IronChestRenderer(BlockEntityRendererProvider.Context context) {
        this.model = new ChestModel(context.bakeLayer(ChestRenderer.LAYERS.single()));
        this.sprites = context.sprites();
        this.items = context.itemModelResolver();
    }

    public static final class State extends ChestRenderState {
        SpriteId sprite;
        /**
         * Render states are reused between frames and only ever added to; shownAt is cleared on
         * each extraction and its size is how many are live, pairing entry i of both lists.
         */
        final List<ItemStackRenderState> shown = new ArrayList<>();
        final List<float[]> shownAt = new ArrayList<>();
        float itemScale;
        float spin;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(IronChestBlockEntity entity, State state, float tickDelta, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderState.extractBase(entity, state, crumbling);
        state.open = entity.getOpenNess(tickDelta);

        state.facing = entity.getBlockState().getValue(ChestBlock.FACING);
        state.type = ChestType.SINGLE;

        // The texture path is built from the chest type's id under the pala namespace on the chest
        // atlas.
        state.sprite = new SpriteId(Sheets.CHEST_SHEET, Identifier.fromNamespaceAndPath("pala", "entity/chest/" + entity.type().id));

        state.shownAt.clear();
        // Items show only for transparent types and when the camera is under 128 squared blocks
        // (about 11.3 blocks) from the block centre; otherwise shownAt stays empty and submit
        // draws just the chest.
        if (!entity.type().isTransparent() || cameraPos.distanceToSqr(Vec3.atCenterOf(entity.getBlockPos())) >= 128.0) {
            return;
        }
        List<ItemStack> visible = entity.topStacks();
        // When the second top stack is empty, the first stack starts at the centre anchor at scale
        // 0.85. Slot then passes 8, so the loop stops after that one entry.
        boolean lone = visible.get(1).isEmpty();
        int slot = lone ? 8 : 0;
        state.itemScale = lone ? 0.85f : 0.7f;
        // Wall-clock angle repeating every 16384 ms. For example, 8191 ms into the cycle gives
        // 360*8191/16383, about 180 degrees. All items share this angle.
        state.spin = (float) (360.0 * (System.currentTimeMillis() & 16383) / 16383.0);
        for (ItemStack stack : visible) {
            if (slot >= SHIFTS.length) {
                break;
            }
            if (!stack.isEmpty()) {
                // Grow the pool until an entry exists at the index this stack will take.
                while (state.shown.size() <= state.shownAt.size()) {
                    state.shown.add(new ItemStackRenderState());
                }
                items.updateForTopItem(state.shown.get(state.shownAt.size()), stack, ItemDisplayContext.GROUND, entity.getLevel(), null, 0);
                state.shownAt.add(SHIFTS[slot]);
            }
            // Empty stacks still use up their anchor, so a stack keeps its position when its
            // neighbours empty.
            slot++;
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        pose.mulPose(ChestRenderer.modelTransformation(state.facing));
        float open = 1.0f - state.open;
        // Ease-out cubic on the lid: openness 0.5 becomes 1 - 0.5^3 = 0.875, so the lid moves fast
        // at first and slows near fully open.
        open = 1.0f - open * open * open;
        collector.submitModel(model, open, pose, state.lightCoords, OverlayTexture.NO_OVERLAY, -1, state.sprite, sprites, 0);
        if (state.breakProgress != null) {
            collector.order(1).submitCrumblingOverlay(model, open, pose, state.sprite.renderType(model.renderType()), state.lightCoords, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF, state.breakProgress);
        }
        // Popped before the items so that their translation is in plain block coordinates, not the
        // facing-rotated model space.
        pose.popPose();

        for (int i = 0; i < state.shownAt.size(); i++) {
            float[] at = state.shownAt.get(i);
            pose.pushPose();
            pose.translate(at[0], at[1], at[2]);
            pose.mulPose(new Matrix4f().rotationY((float) Math.toRadians(state.spin)));
            pose.scale(state.itemScale, state.itemScale, state.itemScale);
            state.shown.get(i).submit(pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
    }
}
