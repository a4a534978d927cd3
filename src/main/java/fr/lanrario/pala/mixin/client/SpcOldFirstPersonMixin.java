/*
 * Intercepts first-person rendering of an arm with its item and hands it to
 * OldItemTransforms.firstPerson when the "Objets 1.7 en 1re personne" option is on. Vanilla
 * rendering is skipped only when that call returns true. Any throwable it raises goes to
 * OldAnimationsMod.fail, and vanilla still draws the frame.
 */
package fr.lanrario.pala.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.lanrario.pala.client.spc.feature.impl.OldAnimationsMod;
import fr.lanrario.pala.client.spc.feature.impl.OldItemTransforms;

import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mod « Objets 1.7 en 1re personne ». Voir {@link OldItemTransforms#firstPerson}.
 */
@Mixin(FirstPersonHandsAndItemsRenderer.class)
public abstract class SpcOldFirstPersonMixin {

    @Inject(method = "submitArmWithItem", at = @At("HEAD"), cancellable = true)
    private void pala$item17(PlayerRenderState playerState, FirstPersonHandsAndItemsRenderState state, float partialTick, float xRot, InteractionHand hand,
                             float swingProgress, ItemStack stack, float equippedProgress, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, CallbackInfo ci) {
        // The option check sits outside the try block, so a failure here is not routed to
        // OldAnimationsMod.fail.
        if (!OldAnimationsMod.on("Objets 1.7 en 1re personne")) return;
        // A null state or an active scope leaves vanilla rendering untouched.
        if (state == null || state.isScoping) return;
        try {
            if (fr.lanrario.pala.client.spc.feature.impl.OldItemTransforms.firstPerson(playerState,
                    state, partialTick, hand, swingProgress, stack, equippedProgress, poseStack, submitNodeCollector, lightCoords)) {
                // Cancelling at HEAD skips the whole vanilla method, so no vanilla code draws this
                // arm for the frame.
                ci.cancel();
            }
        } catch (Throwable t) {
            // The callback is left uncancelled, so vanilla rendering continues after the failure
            // is reported.
            OldAnimationsMod.fail(t);
        }
    }
}
