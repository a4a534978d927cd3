/*
 * At the end of GameRenderer.bobView, adds an extra pitch rotation in degrees from
 * OldAnimationsMod.cameraPitch. It applies only when the option is on and the camera renders the
 * local player.
 */
package fr.lanrario.pala.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.lanrario.pala.client.spc.feature.impl.OldAnimationsMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * OldAnimationsMod — « Balancement vertical 1.7 » : en fin de
 * {@code GameRenderer.bobView}, rotation supplémentaire autour de l'axe X
 * donnée par {@link OldAnimationsMod#cameraPitch}, uniquement quand la
 * caméra est celle du joueur local.
 */
@Mixin(GameRenderer.class)
public abstract class SpcOldBobMixin {

    @Inject(method = "bobView", at = @At("TAIL"))
    private void pala$cameraPitch17(CameraRenderState cameraState, PoseStack poseStack, CallbackInfo ci) {
        try {
            // A null camera state or a non-player entity state skips the hook before the client is
            // queried.
            if (!OldAnimationsMod.on("Balancement vertical 1.7")
                    || cameraState == null || cameraState.entityRenderState == null
                    || !cameraState.entityRenderState.isPlayer)
                return;
            Minecraft mc = Minecraft.getInstance();
            // The render state only says the camera entity is a player. This also requires it to
            // be the local player, which excludes spectating another player.
            if (mc.player == null || mc.getCameraEntity() != mc.player)
                return;
            // The pitch is passed to rotateDegrees, so it is in degrees. A zero result skips the
            // rotation and leaves the pose untouched.
            float pitch = OldAnimationsMod.cameraPitch(mc.getDeltaTracker().getGameTimeDeltaPartialTick(false));
            if (pitch != 0.0F)
                poseStack.rotateDegrees(Axis.XP, pitch);
        } catch (Throwable t) {
            // Errors go to OldAnimationsMod.fail and the vanilla bob transform is kept.
            OldAnimationsMod.fail(t);
        }
    }
}
