/*
 * Adjusts the name tags that entity renderers submit, using two hooks on submitNameTag. The first
 * cancels the whole call for other players' avatars when NameTagMod is active with hidePlayers
 * set. The second moves the attachment point up or down by yOffset.
 */
package fr.lanrario.pala.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.lanrario.pala.client.spc.feature.impl.NameTagMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** NameTagMod : le name tag que soumet un rendu d'entité (masqué pour les autres joueurs, hauteur). */
@Mixin(EntityRenderer.class)
public abstract class SpcNameTagMixin {

    @Inject(method = "submitNameTag", at = @At("HEAD"), cancellable = true)
    private void pala$hidePlayers(EntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                                  CameraRenderState camera, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        // Only AvatarRenderState is hidden, so other entities keep their tags. The id test spares
        // the local player's own tag. If there is no local player, every avatar tag is hidden.
        if (NameTagMod.active() && NameTagMod.get().hidePlayers() && state instanceof AvatarRenderState avatar
                && (mc.player == null || avatar.id != mc.player.getId())) ci.cancel();
    }

    @ModifyArg(method = "submitNameTag", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitNameTag(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/phys/Vec3;ILnet/minecraft/network/chat/Component;ZIDLnet/minecraft/client/renderer/state/level/CameraRenderState;)V"),
            index = 1)
    private Vec3 pala$height(Vec3 attachment) {
        // A null attachment is passed through, since add cannot be called on it. Index 1 is the
        // Vec3 position argument of the collector call.
        return attachment == null || !NameTagMod.active() ? attachment : attachment.add(0.0, NameTagMod.get().yOffset(), 0.0);
    }
}
