package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.util.HurtOverlayAccess;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Permet de changer la teinte rouge des entités blessées (HitColorMod) : la
 * couleur est réécrite dans la texture d'overlay, puis renvoyée au GPU.
 */
@Mixin(OverlayTexture.class)
public abstract class SpcHurtOverlayMixin implements HurtOverlayAccess {

    @Shadow
    private int hurtColor;

    @Shadow
    private void writePixels() {
    }

    @Shadow
    private void upload() {
    }

    /**
     * Reached by casting the game's OverlayTexture to HurtOverlayAccess, since this mixin
     * implements that interface.
     */
    @Override
    public void pala$setHurtColor(int packedArgb) {
        this.hurtColor = packedArgb;
        writePixels();
        upload();
    }
}
