/*
 * Both public entry points run the same gate before drawing: an item blocklist, a stab-swing
 * check, the set of known use animations and flatFix, which must accept the item's layers. Only
 * then do they push the pose stack, apply a pose chain that ends in renderItem17, multiply by the
 * flatFix matrix, submit the render state and pop the stack. The third-person path must also map
 * the first layer's transform to a Kind through classify, and that Kind picks the branch. A false
 * return means nothing was submitted.
 */
package fr.lanrario.pala.client.spc.feature.impl;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.lanrario.pala.mixin.client.SpcItemLayerAccessor;
import fr.lanrario.pala.mixin.client.SpcItemStackRenderStateAccessor;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwingAnimationType;

import org.joml.Matrix4f;
import org.joml.Vector3fc;

/**
 * Renders right-main-hand items with 1.7-style first- and third-person poses.
 * Only flat items without a special renderer are handled; the current item
 * display transform is undone by {@link #flatFix}. Anything else returns
 * {@code false} so the caller keeps the vanilla rendering.
 */
public final class OldItemTransforms {

    private OldItemTransforms() {}

    private static final float PI = 3.1415927F;

    /**
     * Chosen by classify from the first layer's display transform; thirdPersonChain has one pose
     * branch per constant.
     */
    private enum Kind { GENERATED, HANDHELD, ROD, BOW }

    // 1.7 first-person eat/drink pose, driven by the remaining use ticks
    private static void eat17(PoseStack p, float partialTick,
                              int remaining, int duration) {
        // Ticks still left, counted fractionally: remaining 16 at partialTick 0.5 gives 16.5, and
        // with duration 32 the progress is 1 - 16.5/32 ≈ 0.48.
        float left = remaining - partialTick + 1.0F;
        // A zero or negative duration would divide by zero, so it counts as fully finished
        // (progress = 1).
        float progress = duration <= 0 ? 1.0F : 1.0F - left / duration;
        float remainingPow = 1.0F - progress;
        // Three cubings give (1 - progress)^27, so ease rises fast: progress = 0.1 already gives
        // ease ≈ 1 - 0.058 = 0.94.
        remainingPow = remainingPow * remainingPow * remainingPow;
        remainingPow = remainingPow * remainingPow * remainingPow;
        remainingPow = remainingPow * remainingPow * remainingPow;
        float ease = 1.0F - remainingPow;
        // Bob height is |cos(left·π/4)|·0.1, repeating every 4 ticks, and it only shows once
        // progress passes 0.2: left 16.5 gives |cos(4.125π)| ≈ 0.92, so it lifts by about 0.092.
        p.translate(0.0F, Math.abs(Mth.cos(left / 4.0F * PI) * 0.1F)
                * (progress > 0.2F ? 1 : 0), 0.0F);
        p.translate(ease * 0.6F, -ease * 0.5F, 0.0F);
        p.rotateDegrees(Axis.YP, ease * 90.0F);
        p.rotateDegrees(Axis.XP, ease * 10.0F);
        p.rotateDegrees(Axis.ZP, ease * 30.0F);
    }

    /**
     * Fixed tilt, then a draw amount from the ticks elapsed since use began, then a z-stretch that
     * grows with the draw.
     */
    private static void bow17(PoseStack p, float partialTick,
                              int remaining, int duration) {
        p.rotateDegrees(Axis.ZP, -18.0F);
        p.rotateDegrees(Axis.YP, -12.0F);
        p.rotateDegrees(Axis.XP, -8.0F);
        p.translate(-0.9F, 0.2F, 0.0F);
        // Elapsed ticks are duration minus the fractional ticks left, the same left value eat17
        // uses.
        float elapsed = duration - (remaining - partialTick + 1.0F);
        float draw = elapsed / 20.0F;
        // The curve (d² + 2d)/3 reaches 1 at 20 elapsed ticks and is clamped above that: 10 ticks
        // gives d = 0.5 and draw = (0.25 + 1)/3 ≈ 0.42.
        draw = (draw * draw + draw * 2.0F) / 3.0F;
        if (draw > 1.0F) draw = 1.0F;
        // The shake starts only above draw 0.1, and its amplitude grows with the draw beyond that
        // point.
        if (draw > 0.1F) p.translate(0.0F,
                Mth.sin((elapsed - 0.1F) * 1.3F) * 0.01F * (draw - 0.1F), 0.0F);
        p.translate(0.0F, 0.0F, draw * 0.1F);
        // These two rotations are undone in reverse order after the scale. The net effect is a
        // stretch of 1 + draw·0.2, up to 1.2, along a tilted axis. The y translations around the
        // scale cancel because the y scale is 1.
        p.rotateDegrees(Axis.ZP, -335.0F);
        p.rotateDegrees(Axis.YP, -50.0F);
        p.translate(0.0F, 0.5F, 0.0F);
        p.scale(1.0F, 1.0F, 1.0F + draw * 0.2F);
        p.translate(0.0F, -0.5F, 0.0F);
        p.rotateDegrees(Axis.YP, 50.0F);
        p.rotateDegrees(Axis.ZP, 335.0F);
    }

    // flat-display check: every extent point lies in the unit square
    // (x,y in [0,1]) on the z ~= 0.5 plane
    private static boolean displayFlat(Supplier<Vector3fc[]> extents) {
        // A null supplier, a null array or an empty array counts as not flat, so a layer without
        // extents rejects the item.
        Vector3fc[] local = extents == null ? null : extents.get();
        if (local == null || local.length == 0) return false;
        for (Vector3fc v : local) {
            if (Math.abs(v.z() - 0.5F) > 0.035F || v.x() < -0.01F
                    || v.x() > 1.01F || v.y() < -0.01F || v.y() > 1.01F) return false;
        }
        return true;
    }

    /**
     * Returns a matrix that cancels the layer's display transform and lays the item as a flat
     * card, or null when vanilla rendering must be kept. It returns null when there are no active
     * layers, when a layer has a special renderer, when the layers' transforms differ, when a
     * layer is not flat, or when the display matrix cannot be inverted.
     */
    static Matrix4f flatFix(ItemStackRenderState rs) {
        SpcItemStackRenderStateAccessor srs = (SpcItemStackRenderStateAccessor) rs;
        int layerCount = srs.pala$activeLayerCount();
        ItemStackRenderState.LayerRenderState[] layers = srs.pala$layers();
        // activeLayerCount is the bound, so the array may hold extra unused slots, but it must
        // hold at least that many.
        if (layerCount <= 0 || layers == null || layers.length < layerCount) return null;
        ItemTransform expectedTransform = null;
        Matrix4f expectedLocal = null;
        for (int i = 0; i < layerCount; i++) {
            SpcItemLayerAccessor layer = (SpcItemLayerAccessor) layers[i];
            // layers with a special renderer are left to vanilla
            if (layer.pala$specialRenderer() != null) return null;
            ItemTransform transform = layer.pala$itemTransform();
            Matrix4f local = layer.pala$localTransform();
            // Layer 0 sets the reference. Every later layer must carry an equal ItemTransform and
            // a local matrix within 1e-5 of it. A null local matrix therefore only passes when the
            // item has exactly one layer.
            if (i == 0) {
                expectedTransform = transform;
                expectedLocal = local;
            } else if (!Objects.equals(transform, expectedTransform) || local == null
                    || expectedLocal == null || !local.equals(expectedLocal, 1.0E-5F)) {
                return null;
            }
            if (!displayFlat(layer.pala$extents())) return null;
        }

        // The pose is rebuilt in the order item transform then local matrix, so the inverse undoes
        // both. A null transform falls back to NO_TRANSFORM.
        PoseStack.Pose display = new PoseStack.Pose();
        (expectedTransform == null
                ? ItemTransform.NO_TRANSFORM
                : expectedTransform).apply(false, display);
        if (expectedLocal != null) display.mulPose(expectedLocal);
        Matrix4f inverse = new Matrix4f(display.pose());
        // A near-zero determinant, for example from a zero scale, has no usable inverse, so the
        // item falls back to vanilla.
        if (Math.abs(inverse.determinant()) < 1.0E-8F) return null;
        inverse.invert();
        // undo the current display transform, then place the flat card
        return new Matrix4f().translation(1.0F, 0.0F, 0.46875F)
                .scale(-1.0F, 1.0F, -1.0F).mul(inverse);
    }

    /**
     * Returns true only after the item has been submitted with the 1.7 pose. On false, the
     * caller's stack and collector are untouched.
     */
    public static boolean firstPerson(PlayerRenderState prs,
                                      FirstPersonHandsAndItemsRenderState fps,
                                      float partialTick, InteractionHand hand, float swing,
                                      ItemStack stack, float equip, PoseStack p,
                                      SubmitNodeCollector collector, int light) {
        if (hand != InteractionHand.MAIN_HAND || stack == null || stack.isEmpty()) return false;
        if (excluded(stack)) return false;
        AvatarRenderState state = prs == null ? null : prs.avatarRenderState;
        // Only a right main arm is handled. An auto spin attack or a stab swing on the main hand
        // falls back to vanilla.
        if (state == null || state.mainArm != HumanoidArm.RIGHT || state.isAutoSpinAttack
                || isStab(state, InteractionHand.MAIN_HAND)) return false;
        // Use only counts when ticks remain and the use is in this hand. Otherwise the animation
        // is treated as NONE, so the swing path is taken.
        boolean using = state.isUsingItem && fps.useItemRemainingTicks > 0
                && state.useItemHand == hand;
        ItemUseAnimation anim = using ? stack.getUseAnimation() : ItemUseAnimation.NONE;
        if (!known(anim)) return false;
        ItemStackRenderState rs = fps.mainHandRenderState;
        if (rs == null || rs.isEmpty()) return false;
        Matrix4f fix = flatFix(rs);
        if (fix == null) return false;
        int remaining = fps.useItemRemainingTicks;
        int duration = fps.mainHandUseDuration;
        // popPose in finally keeps the caller's stack balanced even if submit throws.
        p.pushPose();
        try {
            firstPersonChain(p, partialTick, swing, equip, using, anim, remaining, duration);
            // The fix is multiplied last, so the pose chain acts on the already flattened card.
            p.mulPose(fix);
            rs.submit(p, collector, light, OverlayTexture.NO_OVERLAY, 0);
            return true;
        } finally { p.popPose(); }
    }

    private static void firstPersonChain(PoseStack p, float partialTick, float swing, float equip,
                                         boolean using, ItemUseAnimation anim,
                                         int remaining, int duration) {
        // Eating and drinking replace the swing offset. Other uses get no offset. When idle, swing
        // 0.25 gives sq = 0.5 and an offset of (−0.4, 0, −0.14).
        if (anim == ItemUseAnimation.EAT || anim == ItemUseAnimation.DRINK) {
            eat17(p, partialTick, remaining, duration);
        } else if (!using) {
            float sq = Mth.sqrt(swing);
            p.translate(-Mth.sin(sq * PI) * 0.4F,
                    Mth.sin(sq * PI * 2.0F) * 0.2F,
                    -Mth.sin(swing * PI) * 0.2F);
        }
        // Equip progress lowers the hand by 0.6 per unit.
        p.translate(0.56F, -0.52F - equip * 0.6F, -0.72F);
        p.rotateDegrees(Axis.YP, 45.0F);
        // while using an item the swing only shows with Blockhit enabled
        float s = using && !OldAnimationsMod.on("Blockhit") ? 0.0F : swing;
        // swingYaw peaks at s ≈ 0.71 and swingArc at s = 0.25.
        float swingYaw = Mth.sin(s * s * PI);
        float swingArc = Mth.sin(Mth.sqrt(s) * PI);
        p.rotateDegrees(Axis.YP, -swingYaw * 20.0F);
        p.rotateDegrees(Axis.ZP, -swingArc * 20.0F);
        p.rotateDegrees(Axis.XP, -swingArc * 80.0F);
        p.scale(0.4F, 0.4F, 0.4F);
        if (anim == ItemUseAnimation.BLOCK) {
            p.translate(-0.50F, 0.20F, 0.00F);
            p.rotateDegrees(Axis.YP, 30.0F);
            p.rotateDegrees(Axis.XP, -80.0F);
            p.rotateDegrees(Axis.YP, 60.0F);
        } else if (anim == ItemUseAnimation.BOW) bow17(p, partialTick, remaining, duration);
        renderItem17(p);
    }

    // ---- third person: item kind detected from the first layer's transform ----

    public static boolean thirdPerson(ArmedModel<?> model, ArmedEntityRenderState state,
                                      ItemStackRenderState rs, ItemStack stack, HumanoidArm arm,
                                      PoseStack p, SubmitNodeCollector nodes, int light) {
        // Only avatar states carry mainArm, isUsingItem and currentSwing, all of which are read
        // below.
        if (!(state instanceof AvatarRenderState av)) return false; // also null-safe
        if (model == null || arm != HumanoidArm.RIGHT || av.mainArm != HumanoidArm.RIGHT
                || rs == null || rs.isEmpty() || stack == null || stack.isEmpty()) return false;
        if (excluded(stack)) return false;
        if (isStab(av, InteractionHand.MAIN_HAND)) return false;
        // Unlike first person, no remaining-ticks check applies here, so a use counts from the
        // state flags alone.
        boolean using = av.isUsingItem && av.useItemHand == InteractionHand.MAIN_HAND;
        ItemUseAnimation anim = using ? stack.getUseAnimation() : ItemUseAnimation.NONE;
        if (!known(anim)) return false;
        // Classification comes before flatFix, so an item whose first layer matches none of the
        // presets exits without the matrix work.
        Kind kind = classify(rs);
        if (kind == null) return false;
        Matrix4f fix = flatFix(rs);
        if (fix == null) return false;
        p.pushPose();
        try {
            // The raw type lets translateToHand take the base ArmedEntityRenderState despite the
            // model's wildcard type argument.
            ArmedModel raw = model;
            raw.translateToHand(state, arm, p);
            thirdPersonChain(p, kind, anim);
            p.mulPose(fix);
            // The state's outline colour is passed on, unlike first person, which passes 0.
            rs.submit(p, nodes, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
            return true;
        } finally { p.popPose(); }
    }

    // 1.7 third-person pose, one branch per item kind
    private static void thirdPersonChain(PoseStack p, Kind kind, ItemUseAnimation anim) {
        p.translate(-0.0625F, 0.4375F, 0.0625F);
        switch (kind) {
            case HANDHELD, ROD -> {
                // Rods are flipped 180° around z and lowered by 0.125 before the shared handheld
                // pose.
                if (kind == Kind.ROD) {
                    p.rotateDegrees(Axis.ZP, 180.0F);
                    p.translate(0.0F, 0.5F * -0.25F, 0.0F);
                }
                if (anim == ItemUseAnimation.BLOCK) {
                    p.translate(0.05F, 0.0F, -0.1F);
                    p.rotateDegrees(Axis.YP, -50.0F);
                    p.rotateDegrees(Axis.XP, -10.0F);
                    p.rotateDegrees(Axis.ZP, -60.0F);
                }
                p.translate(0.0F, 0.75F * 0.25F, 0.0F);
                // A 0.625 scale with y negated turns the item upside down. The bow branch repeats
                // it.
                p.scale(10.0F * 0.0625F, -10.0F * 0.0625F, 10.0F * 0.0625F);
                p.rotateDegrees(Axis.XP, -100.0F);
                p.rotateDegrees(Axis.YP, 45.0F);
            }
            case BOW -> {
                p.translate(0.0F, 0.5F * 0.25F, 1.25F * 0.25F);
                p.rotateDegrees(Axis.YP, -20.0F);
                p.scale(10.0F * 0.0625F, -10.0F * 0.0625F, 10.0F * 0.0625F);
                p.rotateDegrees(Axis.XP, -100.0F);
                p.rotateDegrees(Axis.YP, 45.0F);
            }
            default -> { // GENERATED
                // Generated items are shrunk to 0.375 and laid flatter than tools.
                p.translate(0.25F, 0.1875F, -3.0F * 0.0625F);
                p.scale(6.0F * 0.0625F, 6.0F * 0.0625F, 6.0F * 0.0625F);
                p.rotateDegrees(Axis.ZP, 60.0F);
                p.rotateDegrees(Axis.XP, -90.0F);
                p.rotateDegrees(Axis.ZP, 20.0F);
            }
        }
        renderItem17(p);
    }

    /**
     * The first layer's transform is compared with four fixed presets in order. A transform
     * matching none of them returns null, which makes thirdPerson fall back.
     */
    private static Kind classify(ItemStackRenderState rs) {
        SpcItemLayerAccessor layer = firstLayer(rs);
        ItemTransform t = layer == null ? null : layer.pala$itemTransform();
        if (t == null) return null;
        if (is(t, 0, 0, 0, 0, 3, 1, 0.55F)) return Kind.GENERATED;
        if (is(t, 0, -90, 55, 0, 4, 0.5F, 0.85F)) return Kind.HANDHELD;
        if (is(t, 0, 90, 55, 0, 4, 2.5F, 0.85F)) return Kind.ROD;
        if (is(t, -80, 260, -40, -1, -2, 2.5F, 0.9F)) return Kind.BOW;
        return null;
    }

    // rotation in degrees, translation in 16ths
    private static boolean is(ItemTransform t, float rx, float ry, float rz,
                              float tx, float ty, float tz, float s) {
        // Rotations allow 0.01° of error, while translation and uniform scale allow 0.001. For
        // example, ty = 4 means 0.25 blocks.
        return near(t.rotation(), rx, ry, rz, 0.01F)
                && near(t.translation(), tx / 16.0F, ty / 16.0F, tz / 16.0F, 0.001F)
                && near(t.scale(), s, s, s, 0.001F);
    }

    private static boolean near(Vector3fc v, float x, float y, float z, float e) {
        return v != null && Math.abs(v.x() - x) <= e
                && Math.abs(v.y() - y) <= e
                && Math.abs(v.z() - z) <= e;
    }

    // common 1.7 item orientation applied at the end of both chains
    private static void renderItem17(PoseStack p) {
        // Shared tail of both chains: lift, enlarge by 1.5, then a fixed tilt and offset.
        p.translate(0.0F, -0.3F, 0.0F);
        p.scale(1.5F, 1.5F, 1.5F);
        p.rotateDegrees(Axis.YP, 50.0F);
        p.rotateDegrees(Axis.ZP, 335.0F);
        p.translate(-0.9375F, -0.0625F, 0.0F);
    }

    private static SpcItemLayerAccessor firstLayer(ItemStackRenderState rs) {
        SpcItemStackRenderStateAccessor srs = (SpcItemStackRenderStateAccessor) rs;
        ItemStackRenderState.LayerRenderState[] layers = srs.pala$layers();
        // Unlike flatFix, this only checks that the array is non-empty, not that it holds
        // activeLayerCount entries.
        return srs.pala$activeLayerCount() <= 0 || layers == null || layers.length == 0
                ? null : (SpcItemLayerAccessor) layers[0];
    }

    private static boolean excluded(ItemStack st) {
        // maps, crossbows, shields, tridents, spyglasses and goat horns keep vanilla rendering
        return st.has(DataComponents.MAP_ID) || st.is(Items.CROSSBOW)
                || st.is(Items.SHIELD) || st.is(Items.TRIDENT)
                || st.is(Items.SPYGLASS) || st.is(Items.GOAT_HORN);
    }

    /**
     * Any animation outside these five makes both entry points return false.
     */
    private static boolean known(ItemUseAnimation a) {
        return a == ItemUseAnimation.NONE || a == ItemUseAnimation.EAT
                || a == ItemUseAnimation.DRINK || a == ItemUseAnimation.BLOCK
                || a == ItemUseAnimation.BOW;
    }

    /**
     * Only a swing in the given hand whose animation type is STAB matches. A null swing or a null
     * animation does not match.
     */
    private static boolean isStab(ArmedEntityRenderState state, InteractionHand hand) {
        LivingEntity.SwingDescription swing = state.currentSwing;
        return swing != null && swing.hand() == hand
                && swing.animation() != null && swing.animation().type() == SwingAnimationType.STAB;
    }
}
