/*
 * Alters the targeted-block highlight while BlockOverlayMod is on. The hit outline can be dropped,
 * and its color and thickness arguments are swapped for the mod's values. A fill is also submitted
 * inside submitBlockOutline. The color and width swaps read the high-contrast game option; the
 * hide check reads the outline state's own flag. The color, width and fill calls each catch
 * Throwable, disable the mod, and fall back to the vanilla value or draw nothing.
 */
package fr.lanrario.pala.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.lanrario.pala.client.spc.feature.impl.BlockOverlayMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * BlockOverlayMod — le contour vanilla peut être masqué dans
 * {@code submitHitOutline}, sa couleur et son épaisseur sont réécrites
 * (sauf en contour haute contraste), et un remplissage est ajouté dans
 * {@code submitBlockOutline} sur la forme ciblée
 * ({@code blockOutlineRenderState.shape()}).
 */
@Mixin(LevelRenderer.class)
public abstract class SpcLevelRendererMixin {

    /**
     * Cancelling at HEAD drops the whole outline. The fill is injected into submitBlockOutline, so
     * it is still drawn.
     */
    @Inject(method = "submitHitOutline", at = @At("HEAD"), cancellable = true)
    private void pala$hideOutline(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
            RenderType renderOutlineBox, BlockOutlineRenderState state, int color, float thickness,
            boolean isCutoutOutline, CallbackInfo ci) {
        // This check is not wrapped in try, unlike the three hooks below.
        if (!BlockOverlayMod.active()) return;
        // le contour haute contraste est toujours conservé
        if (!state.highContrast() && !BlockOverlayMod.get().outline()) ci.cancel();
    }

    /**
     * The color is the only int parameter, so ordinal 0 selects it.
     */
    @ModifyVariable(method = "submitHitOutline", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int pala$outlineColor(int color) {
        BlockOverlayMod m = BlockOverlayMod.get();
        // Keeps the vanilla color when the mod is missing, toggled off, or the high-contrast
        // option is on.
        if (m == null || !m.isToggled() || pala$highContrast()) return color;
        try {
            return m.outlineColor();
        } catch (Throwable t) {
            m.disableAfterError(t);
            return color;
        }
    }

    /**
     * The thickness is the only float parameter, so ordinal 0 selects it.
     */
    @ModifyVariable(method = "submitHitOutline", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float pala$outlineWidth(float thickness) {
        BlockOverlayMod m = BlockOverlayMod.get();
        // Same fallbacks as the color hook: no mod, toggled off, or high contrast keeps the
        // vanilla thickness.
        if (m == null || !m.isToggled() || pala$highContrast()) return thickness;
        try {
            return m.thickness();
        } catch (Throwable t) {
            m.disableAfterError(t);
            return thickness;
        }
    }

    /**
     * Runs just before popPose, so the fill is submitted with the pose submitBlockOutline still
     * has pushed.
     */
    @Inject(method = "submitBlockOutline", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/vertex/PoseStack;popPose()V"))
    private void pala$filling(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
            LevelRenderState levelRenderState,
            CallbackInfo ci) {
        BlockOverlayMod m = BlockOverlayMod.get();
        BlockOutlineRenderState state = levelRenderState.blockOutlineRenderState;
        // Nothing is filled when the level render state has no block outline state.
        if (m == null || !m.isToggled() || state == null) return;
        try {
            m.submitFilling(poseStack, submitNodeCollector, state.shape());
        } catch (Throwable t) {
            m.disableAfterError(t);
        }
    }

    /**
     * Reads the game option on each call instead of the outline state's highContrast flag.
     */
    private static boolean pala$highContrast() {
        Minecraft mc = Minecraft.getInstance();
        return mc.options.highContrastBlockOutline().get();
    }
}
