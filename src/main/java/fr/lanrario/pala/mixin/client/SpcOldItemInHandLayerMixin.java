/*
 * Intercepts third-person rendering of a held item on an entity's arm and, when the "Objets 1.7 en
 * 3e personne" option is on, lets OldItemTransforms.thirdPerson draw it instead. The call happens
 * only when the layer's parent model is an ArmedModel. Vanilla is skipped only when that call
 * returns true. A throwable goes to OldAnimationsMod.fail, and vanilla rendering still runs.
 */
package fr.lanrario.pala.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.lanrario.pala.client.spc.feature.impl.OldAnimationsMod;
import fr.lanrario.pala.client.spc.feature.impl.OldItemTransforms;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Mod « Objets 1.7 en 3e personne ». Voir {@link OldItemTransforms#thirdPerson}. */
@Mixin(ItemInHandLayer.class)
public abstract class SpcOldItemInHandLayerMixin {

    @Inject(method = "submitArmWithItem", at = @At("HEAD"), cancellable = true)
    private void pala$item17(ArmedEntityRenderState state, ItemStackRenderState itemState, ItemStack stack, HumanoidArm arm,
                             PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, CallbackInfo ci) {
        if (!OldAnimationsMod.on("Objets 1.7 en 3e personne")) return;
        try {
            // The mixin class is not a RenderLayer at compile time, so this is cast through Object
            // to reach getParentModel.
            RenderLayer<?, ?> layer = (RenderLayer<?, ?>) (Object) this;
            // With any other parent model the condition is false and vanilla draws the item
            // unchanged.
            if (layer.getParentModel() instanceof ArmedModel<?> model && fr.lanrario.pala.client.spc.feature.impl.OldItemTransforms.thirdPerson(
                    model, state, itemState, stack, arm, poseStack, submitNodeCollector, lightCoords)) {
                ci.cancel();
            }
        } catch (Throwable t) {
            // No cancel happens on failure, so vanilla still draws the item.
            OldAnimationsMod.fail(t);
        }
    }
}
