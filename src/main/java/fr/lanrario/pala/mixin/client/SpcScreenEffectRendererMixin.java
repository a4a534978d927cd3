package fr.lanrario.pala.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.lanrario.pala.client.spc.feature.OptionManager;

import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mod « Hauteur du feu » : abaisse l'overlay de feu de {@code valeur / 100}.
 * La pose est empilée en tête de {@code submitFire} et dépilée à son retour.
 */
@Mixin(ScreenEffectRenderer.class)
public abstract class SpcScreenEffectRendererMixin {

    @Inject(method = "submitFire", at = @At("HEAD"))
    private static void pala$lowerFire(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, TextureAtlasSprite sprite, CallbackInfo ci) {
        // Pushed at HEAD and popped at RETURN, so the offset applies only to the fire overlay and
        // the stack stays balanced for later draws.
        poseStack.pushPose();
        // Example: a value of 30 lowers the overlay by 0.3. A value of 0 leaves it in place, and a
        // negative value raises it.
        poseStack.translate(0.0F, -OptionManager.number("Hauteur du feu") / 100.0F, 0.0F);
    }

    @Inject(method = "submitFire", at = @At("RETURN"))
    private static void pala$lowerFireEnd(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, TextureAtlasSprite sprite, CallbackInfo ci) {
        // Must pair with the push above.
        poseStack.popPose();
    }
}
