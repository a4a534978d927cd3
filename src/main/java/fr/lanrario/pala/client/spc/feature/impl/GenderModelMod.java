/*
 * Holds two settings for a visual model feature, a size slider and a jacket-layer checkbox, and
 * switches the feature on when it is built. The last constructed instance is kept statically so
 * render code can read size() and jacket() through get().
 */
package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;

/** Modèle "féminin" : poitrine sur le skin des joueuses (/gender female). */
public class GenderModelMod extends Mod {

    public static final String SIZE = "Taille";
    public static final String JACKET = "Couche veste du skin";

    private static GenderModelMod instance;

    public GenderModelMod() {
        super("gender_model", "Modèle féminin",
                "Poitrine sur le modèle des joueuses (/gender female).", Type.VISUAL);
        addSetting(Setting.slider(SIZE, 100.0F, 50.0F));
        addSetting(Setting.checkBox(JACKET, true));
        // Actif par défaut.
        setToggled(true);
        // get() returns this instance, so it is null until the constructor has run.
        instance = this;
    }

    public static GenderModelMod get() {
        return instance;
    }

    /** Taille pour le rendu : curseur / 100 borné entre 0 et 1 (0.5 sans réglage). */
    public float size() {
        Setting s = getSetting(SIZE);
        // Example: a slider at 75 gives 0.75, 150 is clamped to 1 and a negative value to 0; a
        // missing setting gives 0.5.
        return s == null ? 0.5F : Math.max(0F, Math.min(1F, s.getCurrentNumber() / 100F));
    }

    public boolean jacket() {
        Setting s = getSetting(JACKET);
        // A missing setting counts as enabled, the same as the checkbox default.
        return s == null || s.isCheckToggled();
    }

}
