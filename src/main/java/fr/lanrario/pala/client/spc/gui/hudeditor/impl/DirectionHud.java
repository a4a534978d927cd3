/*
 * Draws a scrolling compass strip. The yaw, normalized to 0–360, sets the x position of each
 * cardinal letter, its half direction and its tick marks. Everything is clipped to the box with a
 * scissor. The degree value and a marker triangle are drawn above the box, outside the clipped
 * area.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Affiche la direction vers laquelle le joueur regarde (boussole déroulante).
 */
public class DirectionHud extends HudMod {

    private static final String[] FULL = {"N", "O", "S", "E"};
    private static final String[] HALF = {"NO", "SO", "SE", "NE"};

    public DirectionHud() {
        super("direction", "Direction", "Affiche la direction vers laquelle tu regardes.", Type.HUD, 200, 30);
        addStandardSettings(true);
    }

    @Override
    public void render(GuiGraphicsExtractor g, Minecraft client, boolean editor) {
        drawBackground(g, editor);

        // normalized maps any yaw into [0, 360): -90 becomes 270 and 450 becomes 90.
        float yaw = normalized(client.player == null ? 0 : client.player.getYRot());
        boolean modern = isModern();

        String degrees = String.valueOf((int) yaw);
        Render2D.text(g, degrees, getW() / 2f + 1f - Render2D.width(degrees, 1f) / 2f, -12f, 0xFFFFFFFF, 1f);
        Render2D.picture(g, getW() / 2 - 4, -2, 8, 8, 0xFFFFFFFF, "icon/triangle.png");

        Render2D.scissor(g, 0, 0, getW(), getH());
        try {
            for (int i = 0; i < 4; i++) {
                // The letters are 90 apart, wrapped by the modulo, then shifted left by 86
                // (modern) or 83 (classic); the half labels are shifted by 43 or 40. At yaw 0,
                // letter 0 sits at -86, off the left edge, and the scissor clips it.
                int xFull = (int) ((yaw + i * 90) % 360 - (modern ? 86 : 83));
                int xHalf = (int) ((yaw + i * 90) % 360 - (modern ? 43 : 40));

                Render2D.text(g, "§l" + FULL[i], xFull, getH() / 2f - 5f, fontColor(), 1.5f);
                Render2D.text(g, HALF[i], xHalf, getH() / 2f - 1f, fontColor(), 1f);

                int letterHalf = Render2D.width("§l" + FULL[i], 1.5f) / 2;
                // Six ticks 15 px apart start at the letter's center. The fourth one (j == 3) is 6
                // tall; the others are 4.
                for (int j = 0; j < 6; j++) {
                    int tx = xFull - 2 + j * 15 + letterHalf;
                    if (modern) {
                        Render2D.roundedRect(g, tx, 2, 2, j == 3 ? 6 : 4, 1, 0x80FFFFFF, 0x00000000);
                    } else {
                        Render2D.rect(g, tx, 2, 2, j == 3 ? 6 : 4, 0x80FFFFFF);
                    }
                }
            }
        } finally {
            // Ending the scissor in finally stops the clip from leaking into later drawing if a
            // draw call throws.
            Render2D.endScissor(g);
        }
    }

    private static float normalized(float value) {
        float n = value % 360f;
        return n < 0 ? n + 360f : n;
    }
}
