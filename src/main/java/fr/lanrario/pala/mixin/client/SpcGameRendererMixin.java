package fr.lanrario.pala.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.feature.OptionManager;
import fr.lanrario.pala.client.spc.feature.impl.MotionBlurMod;
import fr.lanrario.pala.client.spc.feature.impl.NoHurtCamMod;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.OptionsRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** NoHurtCamMod — annulation de {@code bobHurt} en tête (inclinaison
 *  caméra à la réception de dégâts), balancement minimal et flou de
 *  mouvement. */
@Mixin(GameRenderer.class)
public abstract class SpcGameRendererMixin {

    // file des post-effects demandés : MotionBlurMod y ajoute le sien
    @Shadow @Final private List<Identifier> requestedPostEffects;

    /**
     * Cancelling at HEAD skips the whole hurt tilt, not just part of it.
     */
    @Inject(method = "bobHurt", at = @At("HEAD"), cancellable = true)
    private void pala$noHurtCam(CameraRenderState cameraState, PoseStack poseStack, CallbackInfo ci) {
        if (!NoHurtCamMod.active()) return;
        // mort imminente : l'effet vanilla est conservé
        if (cameraState.entityRenderState.isDeadOrDying) return;
        ci.cancel();
    }

    // ViewBobbingMod — balancement minimal : la lecture de bobView dans
    // renderLevel renvoie false quand l'option est cochée.
    @Redirect(method = "renderLevel", at = @At(value = "FIELD",
            target = "Lnet/minecraft/client/renderer/state/OptionsRenderState;bobView:Z"))
    private boolean pala$minimalViewBobbing(OptionsRenderState options) {
        // Only this read in renderLevel is affected. The player's bobView setting itself is left
        // unchanged.
        return options.bobView && !OptionManager.isChecked("Balancement minimal");
    }

    // MotionBlurMod — ajoute l'effet de post-traitement à chaque mise à jour
    @Inject(method = "update", at = @At("TAIL"))
    private void pala$motionBlur(DeltaTracker deltaTracker, CallbackInfo ci) {
        // Requested again at the TAIL of every update. A null effect means no blur for this
        // update.
        try {
            Identifier blurEffect = MotionBlurMod.effect();
            if (blurEffect != null) this.requestedPostEffects.add(blurEffect);
        } catch (Throwable t) {
            // Errors are only logged and the mod is not disabled, so a lasting error is logged on
            // every update.
            LanraRioClient.LOGGER.error("Flou de mouvement ignoré", t);
        }
    }
}
