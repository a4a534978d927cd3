/*
 * Restyles each name tag queued by SubmitNodeStorage.submitNameTag while NameTagMod is active. It
 * scales the pose after the game's own scale, and it swaps the text colour and background
 * arguments of the NameTagSubmit constructor. When the mod is inactive, every value stays as the
 * game set it.
 */
package fr.lanrario.pala.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.lanrario.pala.client.spc.feature.impl.NameTagMod;

import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** NameTagMod : taille, couleur du texte et opacité du fond du name tag mis en file. */
@Mixin(SubmitNodeStorage.class)
public abstract class SpcNameTagStyleMixin {

    /**
     * Constructor descriptor shared by both argument hooks. Counting from the Matrix4f at index 0,
     * indices 5 and 6 are the second and third int parameters.
     */
    private static final String SUBMIT = "Lnet/minecraft/client/renderer/SubmitNodeStorage$NameTagSubmit;<init>(Lorg/joml/Matrix4f;FFLnet/minecraft/network/chat/Component;IIID)V";

    @Inject(method = "submitNameTag", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;scale(FFF)V", shift = At.Shift.AFTER))
    private void pala$size(PoseStack poseStack, Vec3 attachment, int yOffset, Component text, boolean seeThrough, int lightCoords,
                           double distanceToCameraSq, CameraRenderState camera, CallbackInfo ci) {
        if (NameTagMod.active()) {
            float scale = NameTagMod.get().scale();
            // Multiplies on top of the game's own scale. A value of 2 doubles the tag's usual
            // size, and 1 leaves it unchanged.
            poseStack.scale(scale, scale, scale);
        }
    }

    @ModifyArg(method = "submitNameTag", at = @At(value = "INVOKE", target = SUBMIT), index = 5)
    private int pala$textColor(int color) {
        return NameTagMod.active() ? NameTagMod.get().textColor(color) : color;
    }

    @ModifyArg(method = "submitNameTag", at = @At(value = "INVOKE", target = SUBMIT), index = 6)
    private int pala$background(int background) {
        return NameTagMod.active() ? NameTagMod.get().backgroundColor() : background;
    }
}
