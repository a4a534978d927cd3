/*
 * Shows click counts from CpsHelper in one centered line. Index 0 is always shown; index 1 is
 * added after a bar when the Clic droit setting is on. The setting is off by default, and the text
 * color setting starts white.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;
import fr.lanrario.pala.client.spc.util.CpsHelper;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Affiche le nombre de clics par seconde du joueur.
 */
public class CpsHud extends HudMod {

    private static final String RIGHT_CLICK = "Clic droit";

    public CpsHud() {
        super("cps", "CPS", "Affiche tes clics par seconde sur le HUD.", Type.HUD, 60, 20);
        addSetting(Setting.mode("Mode", "Moderne", "Classique"));
        addSetting(Setting.checkBox("Fond", true));
        addSetting(Setting.checkBox(RIGHT_CLICK, false));
        addSetting(Setting.color("Couleur du texte", new Color(255, 255, 255)));
    }

    @Override
    public void render(GuiGraphicsExtractor g, Minecraft client, boolean editor) {
        String text = isChecked(RIGHT_CLICK)
                ? "CPS: " + CpsHelper.getCPS(0) + " | " + CpsHelper.getCPS(1)
                : "CPS: " + CpsHelper.getCPS(0);
        // drawCenteredLine draws the background and the centered text using the mode, background
        // and color settings added above.
        drawCenteredLine(g, text, editor);
    }
}
