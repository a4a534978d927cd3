/*
 * Maps the intensity slider to one of nine effect identifiers, pala:motion_blur_1 to
 * pala:motion_blur_9, built in the constructor. effect() returns the one to use for the current
 * frame, or null when the mod is off or a screen is open.
 */
package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public class MotionBlurMod extends Mod {

    public static final String AMOUNT = "Intensité";

    /** Un identifiant d'effet par niveau de 1 à 9 (index 0 inutilisé). */
    private static final Identifier[] EFFECTS = new Identifier[10];

    private static MotionBlurMod instance;

    public MotionBlurMod() {
        super("motionblur", "Motionblur", "Ajoute un flou de mouvement, comme une caméra.", Type.VISUAL);
        addSetting(Setting.slider(AMOUNT, 9.0F, 5.0F));
        // The static table is shared, so each construction fills it again with the same
        // identifiers.
        for (int i = 1; i <= 9; i++) {
            EFFECTS[i] = Identifier.fromNamespaceAndPath("pala", "motion_blur_" + i);
        }
        instance = this;
    }

    /**
     * L'effet à appliquer à la frame, ou null. Aucun effet quand un écran est ouvert.
     */
    public static Identifier effect() {
        MotionBlurMod m = instance;
        if (m == null || !m.isToggled() || Minecraft.getInstance().gui.screen() != null) {
            return null;
        }
        // Rounds, then clamps to 1..9: 5.4 selects level 5 and 0 selects level 1, so slot 0 is
        // never read.
        int level = Math.max(1, Math.min(9, Math.round(m.getSetting(AMOUNT).getCurrentNumber())));
        return EFFECTS[level];
    }
}
