package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.OldAnimationsMod;
import fr.lanrario.pala.events.PalaSwordBlocking;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mod « Poses 1.7 (sneak, blocage) » sur le modèle HUMANOÏDE (chaque frame) :
 *
 * 1. Blocage à l'épée façon 1.7 : quand le bras posé bloque avec une épée
 *    (cf. {@link fr.lanrario.pala.events.PalaSwordBlocking}), il prend la pose 1.7.
 * 2. Sneak tassé façon 1.7 : tout le modèle s'abaisse, les jambes un peu moins.
 *
 * La state frame est capturée à l'HEAD pour savoir si le bras en train d'être
 * posé tient une épée.
 */
@Mixin(HumanoidModel.class)
public abstract class SpcOldHumanoidModelMixin {

    @Shadow @Final public ModelPart head;
    @Shadow @Final public ModelPart body;
    @Shadow @Final public ModelPart rightArm;
    @Shadow @Final public ModelPart leftArm;
    @Shadow @Final public ModelPart rightLeg;
    @Shadow @Final public ModelPart leftLeg;

    /**
     * Set at the start of setupAnim and cleared at its end, so poseBlockingArm, which runs in
     * between, sees the current frame's state. It is null outside setupAnim.
     */
    @Unique private HumanoidRenderState pala$state;

    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V", at = @At("HEAD"))
    private void pala$captureState(HumanoidRenderState state, CallbackInfo ci) {
        this.pala$state = state;
    }

    @Inject(method = "poseBlockingArm", at = @At("HEAD"), cancellable = true)
    private void pala$blockingArm17(ModelPart arm, boolean isRight, CallbackInfo ci) {
        try {
            HumanoidRenderState state = this.pala$state;
            // Only avatar states qualify. A null capture also fails this test and keeps the
            // vanilla pose.
            if (!(state instanceof AvatarRenderState)) return;
            if (!OldAnimationsMod.on("Poses 1.7 (sneak, blocage)")) return;
            ItemStack stack = state.getUseItemStackForArm(isRight ? HumanoidArm.RIGHT : HumanoidArm.LEFT);
            if (stack == null || stack.isEmpty()) return;
            // Both tests must pass: the stack carries the blocking component and PalaSwordBlocking
            // counts it as a sword.
            if (!stack.has(DataComponents.BLOCKS_ATTACKS)) return;
            if (!fr.lanrario.pala.events.PalaSwordBlocking.isSword(stack.getItem())) return;
            // Pose de blocage 1.7 : moitié de l'angle courant, abaissée de 54°, sans rotation latérale.
            arm.xRot = arm.xRot * 0.5F - 0.9424779F;
            // Example: xRot 0.4 gives 0.2 - 0.9425 ≈ -0.74 rad.
            arm.yRot = 0.0F;
            // Cancelling skips vanilla's blocking pose, which would otherwise overwrite these
            // angles.
            ci.cancel();
        } catch (Throwable t) {
            OldAnimationsMod.fail(t);
        }
    }

    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V", at = @At("TAIL"))
    private void pala$sneak17(HumanoidRenderState state, CallbackInfo ci) {
        // Cleared before any early return, so the captured reference never outlives this call.
        this.pala$state = null; // libérer la référence capturée
        if (!(state instanceof AvatarRenderState) || !state.isCrouching) return;
        if (!OldAnimationsMod.on("Poses 1.7 (sneak, blocage)")) return;
        // Runs at TAIL, on top of the vanilla crouch pose. Head, body and arms move 3.2 on y and
        // the legs 3.0, so the legs end up 0.2 apart from the upper body.
        final float drop = 3.2F;
        head.y -= drop;
        body.y -= drop;
        rightArm.y -= drop;
        leftArm.y -= drop;
        rightLeg.y -= 3.0F;
        leftLeg.y -= 3.0F;
        rightLeg.z -= 0.1F;
        leftLeg.z -= 0.1F;
    }
}
