package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;

/**
 * Fullbright Palacouple : éclaire le monde au-delà du réglage de luminosité
 * d'origine, selon le réglage « Luminosité ».
 */
public class FullbrightMod extends Mod {

    public static final String BRIGHTNESS = "Luminosité";

    private static FullbrightMod instance;

    public FullbrightMod() {
        super("fullbright", "Fullbright",
                "Éclaire le monde au-delà du réglage de luminosité.", Type.VISUAL);
        addSetting(Setting.slider(BRIGHTNESS, 100.0F, 10.0F));
        instance = this;
    }

    public static FullbrightMod get() {
        return instance;
    }

    /** true si la luminosité forcée est active. */
    public static boolean active() {
        return instance != null && instance.isToggled();
    }

    /** Facteur de luminosité à appliquer. */
    public float brightness() {
        return getSetting(BRIGHTNESS).getCurrentNumber();
    }
}
