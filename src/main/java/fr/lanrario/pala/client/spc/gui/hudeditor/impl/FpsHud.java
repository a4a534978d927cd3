/*
 * Shows the client's current frame rate in one centered line, using the standard settings.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Affiche le nombre d'images par seconde.
 */
public class FpsHud extends HudMod {

    public FpsHud() {
        super("fps", "FPS", "Affiche tes FPS sur le HUD.", Type.HUD, 60, 20);
        addStandardSettings(true);
    }

    @Override
    public void render(GuiGraphicsExtractor g, Minecraft client, boolean editor) {
        drawCenteredLine(g, "FPS: " + client.getFps(), editor);
    }
}
