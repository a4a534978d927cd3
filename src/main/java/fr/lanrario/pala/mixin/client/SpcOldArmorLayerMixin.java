/*
 * Three hooks on renderArmorPiece share OldAnimationsMod's static armorOverlay and
 * armorOverlayActive fields. The HEAD hook sets or clears the flag for the piece about to render
 * and stores the overlay. The argument hook substitutes that overlay while the flag is set, and
 * the RETURN hook clears the flag. They only work together in that order within one call.
 */
package fr.lanrario.pala.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.lanrario.pala.client.spc.feature.impl.OldAnimationsMod;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * OldAnimationsMod — « Armure rouge quand touché » : pendant le rendu
 * d'une pièce d'armure, l'overlay rouge de l'entité
 * ({@code getOverlayCoords(state, 0f)}) est exposé via
 * {@link OldAnimationsMod#armorOverlay}.
 */
@Mixin(HumanoidArmorLayer.class)
public abstract class SpcOldArmorLayerMixin {

    @Inject(method = "renderArmorPiece", at = @At("HEAD"))
    private void pala$redArmorStart(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                                    ItemStack item, EquipmentSlot slot, int light,
                                    HumanoidRenderState renderState, CallbackInfo ci) {
        // A Throwable here goes to OldAnimationsMod.fail. The flag then keeps its earlier value
        // until the RETURN hook clears it.
        try {
            if (renderState != null && renderState.hasRedOverlay
                    && OldAnimationsMod.on("Armure rouge quand touché")) {
                // Packs the overlay from the entity's render state with 0.0F as the second
                // argument.
                OldAnimationsMod.armorOverlay = LivingEntityRenderer.getOverlayCoords(renderState, 0.0F);
                // The overlay is stored before the flag is raised, so the argument hook never
                // reads a set flag with an old value.
                OldAnimationsMod.armorOverlayActive = true;
            } else {
                // Cleared for pieces that do not qualify, so a flag left by another piece or
                // entity is not reused.
                OldAnimationsMod.armorOverlayActive = false;
            }
        } catch (Throwable t) {
            OldAnimationsMod.fail(t);
        }
    }

    /** The piece is submitted with the red overlay while the flag is set. */
    @ModifyArg(method = "renderArmorPiece", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitModelPart(Lnet/minecraft/client/model/geom/ModelPart;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/rendertype/RenderType;IILnet/minecraft/client/renderer/texture/TextureAtlasSprite;II)V"),
            index = 4)
    private int pala$redArmor(int overlayCoords) {
        // Index 4 is the second int after the RenderType in submitModelPart; the vanilla value
        // passes through when the flag is clear.
        return OldAnimationsMod.armorOverlayActive ? OldAnimationsMod.armorOverlay : overlayCoords;
    }

    @Inject(method = "renderArmorPiece", at = @At("RETURN"))
    private void pala$redArmorEnd(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                                  ItemStack item, EquipmentSlot slot, int light,
                                  HumanoidRenderState renderState, CallbackInfo ci) {
        // Clears the static flag once the piece returns normally, so it is not left set outside a
        // piece render.
        OldAnimationsMod.armorOverlayActive = false;
    }
}
