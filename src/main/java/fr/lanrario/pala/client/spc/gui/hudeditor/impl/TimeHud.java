/*
 * Shows the real time as text from MathUtil.timeSeconds, centred in a 60 by 20 HUD box with the
 * standard settings.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;
import fr.lanrario.pala.client.spc.util.MathUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Heure réelle affichée sur le HUD. */
public class TimeHud extends HudMod {

    public TimeHud() {
        super("time", "Heure", "Affiche l'heure réelle sur le HUD.",
                Type.VISUAL, 60, 20);
        addStandardSettings(true);
    }

    @Override
    public void render(GuiGraphicsExtractor g, Minecraft mc, boolean editor) {
        // The time is fetched again on every render call, so nothing is stored between frames.
        drawCenteredLine(g, MathUtil.timeSeconds(), editor);
    }
}
