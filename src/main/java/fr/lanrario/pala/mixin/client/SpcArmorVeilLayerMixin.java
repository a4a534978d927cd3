/*
 * Runs before each armour piece is drawn on a humanoid model and asks ArmorForging.isHidden with
 * that slot and stack. When it answers true, it clears the shared
 * OldAnimationsMod.armorOverlayActive flag and cancels the drawing of that piece only, leaving the
 * other slots to render normally.
 */
package fr.lanrario.pala.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.lanrario.pala.client.spc.feature.impl.OldAnimationsMod;
import fr.lanrario.pala.veil.ArmorForging;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Veil armure (Forgeron) : une pièce masquée selon {@link ArmorForging#isHidden}
 * n'est pas dessinée — on annule HumanoidArmorLayer.renderArmorPiece pour ce
 * slot, côté client seulement.
 */
@Mixin(HumanoidArmorLayer.class)
public abstract class SpcArmorVeilLayerMixin {

    @Inject(method = "renderArmorPiece", at = @At("HEAD"), cancellable = true)
    private void pala$skipVeiledPiece(
        PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
        ItemStack armorPiece, EquipmentSlot slot, int packedLight,
        HumanoidRenderState renderState, CallbackInfo ci) {
        if (ArmorForging.isHidden(slot, armorPiece)) {
            // Only the hidden path clears this static flag; pieces that are drawn leave it
            // unchanged here.
            OldAnimationsMod.armorOverlayActive = false;
            ci.cancel();
        }
    }
}
