/*
 * Shows the player's horizontal speed, computed from the movement since the previous tick.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;
import fr.lanrario.pala.client.spc.util.MathUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class SpeedIndicatorHud extends HudMod {

    public SpeedIndicatorHud() {
        super("speed_indicator", "Vitesse", "Affiche ta vitesse en blocs par seconde.",
                Type.HUD, 60, 20);
        addStandardSettings(true);
    }

    @Override
    public void render(final GuiGraphicsExtractor g, final Minecraft mc, final boolean editMode) {
        drawCenteredLine(g, speed(mc) + " m/s", editMode);
    }

    private static double speed(final Minecraft mc) {
        if (mc.player == null) {
            return 0;
        }
        // xo and zo hold last tick's position, so this is the distance per tick, with vertical
        // motion ignored.
        final double dx = mc.player.getX() - mc.player.xo;
        final double dz = mc.player.getZ() - mc.player.zo;
        // At 20 ticks per second, a step of dx 0.3 and dz 0.4 is 0.5 per tick, shown as 10.0.
        return MathUtil.round(Math.sqrt(dx * dx + dz * dz) * 20, 1);
    }
}
