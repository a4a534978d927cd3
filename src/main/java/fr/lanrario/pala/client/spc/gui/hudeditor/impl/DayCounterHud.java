/*
 * Shows the day number as the overworld clock time divided by 24000 ticks. A time of 50000 shows
 * Jour 2, and with no level it shows Jour 0.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Affiche le compteur de jours du monde courant.
 */
public class DayCounterHud extends HudMod {

    public DayCounterHud() {
        super("day_counter", "Compteur de jours", "Affiche le jour Minecraft actuel sur le HUD.", Type.HUD, 60, 20);
        addStandardSettings(true);
    }

    @Override
    public void render(GuiGraphicsExtractor g, Minecraft client, boolean editor) {
        long day = client.level == null ? 0 : client.level.getOverworldClockTime() / 24000L;
        drawCenteredLine(g, "Jour " + day, editor);
    }
}
