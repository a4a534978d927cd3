/*
 * Holds the position and scale that HudRenderer applies to the vanilla boss bar. shouldRender is
 * always false, so HudRenderer.renderAll never calls this render. The 182×17 size covers a label
 * row and a bar 5 px tall at y 12. render draws a static pink preview bar, filled to 100 of 182
 * px, with a centered label.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Barre de boss déplaçable. Le rendu vanilla est enveloppé par
 * {@code HudRenderer}, qui le dessine à la position et à l'échelle
 * définies dans l'éditeur.
 */
public class BossbarHud extends HudMod {

    private static final Identifier BACKGROUND_SPRITE =
            Identifier.withDefaultNamespace("boss_bar/pink_background");
    private static final Identifier PROGRESS_SPRITE =
            Identifier.withDefaultNamespace("boss_bar/pink_progress");

    public BossbarHud() {
        super("bossbar", "Barre de boss", "Permet de déplacer la barre de boss.", Type.TWEAKS, 182, 17);
    }

    @Override
    public boolean hasOwnDefaultPosition() {
        return true;
    }

    @Override
    protected int[] defaultPosition(int screenW, int screenH) {
        // Matches the vanilla placement, centered at the top. A screen 480 wide gives X 149 and Y
        // 0.
        return new int[]{screenW / 2 - 91, 0};
    }

    @Override
    public boolean shouldRender(Minecraft client) {
        // Rendu géré par l'enveloppe sur la barre vanilla.
        return false;
    }

    @Override
    public void render(GuiGraphicsExtractor g, Minecraft client, boolean editor) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, BACKGROUND_SPRITE, 0, 12, 182, 5);
        // Draws only the first 100 px of the 182-wide progress sprite at (0, 12), as a part-filled
        // sample.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, PROGRESS_SPRITE, 182, 5, 0, 0, 0, 12, 100, 5);

        String text = "Barre de boss";
        // Centers the label by subtracting half its text width from half the box width.
        Render2D.text(g, text, getW() / 2f - Render2D.width(text, 1f) / 2f, 3f, 0xFFFFFFFF, 1f, true);
    }
}
