/*
 * Shows a countdown until the next cleanup of ground items, read from
 * PalaHud.palalagSecondsLeft(). A negative value means no countdown is known, which hides the
 * widget outside edit mode.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.PalaHud;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Temps avant le prochain nettoyage des objets au sol.
 */
public class PalalagHud extends HudMod {

    public PalalagHud() {
        super("palalag", "Palalag", "Temps restant avant le nettoyage des objets au sol.",
                Type.HUD, 90, 20);
        addStandardSettings(true);
        setToggled(true);
    }

    @Override
    public boolean shouldRender(final Minecraft mc) {
        return mc.player != null && PalaHud.palalagSecondsLeft() >= 0;
    }

    @Override
    public void render(final GuiGraphicsExtractor g, final Minecraft mc, final boolean editMode) {
        // In edit mode with no known countdown, a sample of 754 s (12:34) is shown. Real values
        // are clamped at 0.
        final int palalag = editMode
                ? (PalaHud.palalagSecondsLeft() < 0 ? 12 * 60 + 34 : Math.max(0, PalaHud.palalagSecondsLeft()))
                : Math.max(0, PalaHud.palalagSecondsLeft());
        // The text turns red at 10 s or less and gold up to a minute; 75 s formats as 1:15.
        final String prefix = palalag <= 10 ? "§c" : palalag <= 60 ? "§6" : "";
        final String text = "Palalag : " + prefix + (palalag / 60) + ":" + String.format("%02d", palalag % 60);
        drawCenteredLine(g, text, editMode);
    }

    @Override
    protected int getMinWidth() {
        return 90;
    }
}
