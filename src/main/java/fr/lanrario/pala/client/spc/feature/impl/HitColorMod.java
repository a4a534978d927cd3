/*
 * On each tick, merges the opacity slider and the colour setting into one ARGB value and writes it
 * to the game renderer's overlay texture through HurtOverlayAccess. The last written value is
 * cached so the texture is touched only when the value changes. Disabling writes
 * HurtOverlayAccess.VANILLA_COLOR back.
 */
package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.util.HurtOverlayAccess;

import java.awt.Color;

import net.minecraft.client.Minecraft;

public class HitColorMod extends Mod {

    public static final String COLOR = "Couleur des dégâts";
    public static final String ALPHA = "Opacité";

    /** Dernière couleur ARGB appliquée à l'overlay de dégâts. */
    private int applied = HurtOverlayAccess.VANILLA_COLOR;

    public HitColorMod() {
        super("hit_color", "Hit Color",
                "Change la couleur des entités qui prennent des dégâts.", Type.VISUAL);
        addSetting(Setting.color(COLOR, new Color(255, 0, 0)));
        // Opacité (couche alpha).
        addSetting(Setting.slider(ALPHA, 255.0F, 80.0F));
    }

    @Override
    public void onTick(Minecraft mc) {
        int alpha = Math.round(getSetting(ALPHA).getCurrentNumber());
        // Example: opacity 128 and red 0xFF0000 give 0x80FF0000; the colour's own alpha byte is
        // masked off and replaced.
        apply(mc, (alpha << 24) | (getSetting(COLOR).getRGB() & 0xFFFFFF));
    }

    @Override
    public void onDisable() {
        try {
            // Errors while restoring are swallowed so onDisable does not throw.
            apply(Minecraft.getInstance(), HurtOverlayAccess.VANILLA_COLOR);
        } catch (Throwable ignored) {
        }
    }

    private void apply(Minecraft mc, int argb) {
        // Skips the write when the value is unchanged, which keeps the per-tick call cheap, and
        // when the renderer does not exist yet.
        if (argb == applied || mc == null || mc.gameRenderer == null) {
            return;
        }
        ((HurtOverlayAccess) mc.gameRenderer.overlayTexture()).pala$setHurtColor(argb);
        applied = argb; // après l'écriture : un échec sera réessayé
    }
}
