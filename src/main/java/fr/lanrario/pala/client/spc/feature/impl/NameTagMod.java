package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;

import java.awt.Color;

public class NameTagMod extends Mod {

    public static final String OWN = "Son nametag en 3e personne";
    // Alpha du fond du nametag.
    public static final String OPACITY = "Opacité du fond";
    // Zoom du texte du nametag.
    public static final String SIZE = "Taille";
    // Décalage vertical du nametag (2.5 = aucun décalage).
    public static final String Y_POS = "Hauteur";
    // Masque le nametag des autres joueurs.
    public static final String HIDE_PLAYERS = "Masquer les nametags des joueurs";
    // Couleur du texte du nametag.
    public static final String FONT_COLOR = "Couleur du texte";

    private static NameTagMod instance;

    public NameTagMod() {
        super("nametag", "NameTag", "Réglages des nametags.", Type.TWEAKS);
        addSetting(Setting.checkBox(OWN, true));
        addSetting(Setting.slider(OPACITY, 255.0F, 64.0F));
        addSetting(Setting.slider(SIZE, 3.0F, 1.0F));
        // Hauteur : 2.5 = 0 d'offset, 5 = +2.5 d'offset.
        addSetting(Setting.slider(Y_POS, 5.0F, 2.5F));
        addSetting(Setting.checkBox(HIDE_PLAYERS, false));
        addSetting(Setting.color(FONT_COLOR, new Color(255, 255, 255)));
        instance = this;
    }

    public static NameTagMod get() {
        return instance;
    }

    public static boolean active() {
        return instance != null && instance.isToggled();
    }

    public boolean showOwn() {
        return getSetting(OWN).isCheckToggled();
    }

    public boolean hidePlayers() {
        return getSetting(HIDE_PLAYERS).isCheckToggled();
    }

    /** Couleur du fond avec l'opacité du réglage (format 0xAARRGGBB attendu par le rendu). */
    public int backgroundColor() {
        return Math.round(getSetting(OPACITY).getCurrentNumber()) << 24;
    }

    /** Couleur du texte : celle du réglage, en gardant l'alpha d'origine. */
    public int textColor(int vanilla) {
        return (vanilla & 0xFF000000) | (getSetting(FONT_COLOR).getRGB() & 0x00FFFFFF);
    }

    /** Zoom du texte du nametag. */
    public float scale() {
        return Math.max(0.1F, getSetting(SIZE).getCurrentNumber());
    }

    /** Décalage vertical : 2.5 dans le réglage = 0 d'offset. */
    public double yOffset() {
        return getSetting(Y_POS).getCurrentNumber() - 2.5;
    }
}
