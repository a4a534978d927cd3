/*
 * Draws a keystroke overlay with the forward, back, left, right and jump keys and, when the clicks
 * option is on, a row with the two mouse buttons showing clicks per second. render() reads the
 * settings once per frame, sizes the widget, then gives each key its rectangle, pressed state and
 * colours. Each key object keeps its own Animate instance from one frame to the next, so the same
 * object must be reused for the same key for the press animation to stay continuous.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.Style;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;
import fr.lanrario.pala.client.spc.util.Animate;
import fr.lanrario.pala.client.spc.util.CpsHelper;
import fr.lanrario.pala.client.spc.util.Easing;

import java.awt.Color;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * HUD affichant les 4 touches de déplacement + le saut, et (en option) les
 * deux boutons de souris avec CPS.
 */
public class KeystrokesHud extends HudMod {

    /**
     * These names are also the lookup keys for isChecked, so the constructor and render must use
     * the same strings.
     */
    private static final String CLICKS = "Clics";
    private static final String CPS = "CPS";

    private final KeyboardKey keyUp = new KeyboardKey();
    private final KeyboardKey keyDown = new KeyboardKey();
    private final KeyboardKey keyLeft = new KeyboardKey();
    private final KeyboardKey keyRight = new KeyboardKey();
    private final KeyboardKey keyJump = new KeyboardKey();
    private final MouseKey mouseLeft = new MouseKey();
    private final MouseKey mouseRight = new MouseKey();

    public KeystrokesHud() {
        super("keystrokes", "Touches", "Affiche les touches que tu presses sur le HUD.",
                Type.HUD, 80, 80);
        addSetting(Setting.mode("Mode", "Moderne", "Classique"));
        addSetting(Setting.checkBox("Fond", true));
        addSetting(Setting.checkBox(CLICKS, true));
        addSetting(Setting.checkBox(CPS, true));
        addSetting(Setting.color("Couleur du texte", new Color(255, 255, 255)));
    }

    @Override
    public void render(GuiGraphicsExtractor g, Minecraft mc, boolean editMode) {
        final boolean clicks = isChecked(CLICKS);
        // The mouse row adds 26 px. With clicks on, jump sits at y 80 and the widget ends at 80 +
        // 24 + 2 = 106; without it, jump sits at y 54 and the widget ends at 80.
        setH(clicks ? 106 : 80);
        final boolean modern = isModern();
        final boolean bg = isBackground();
        // In edit mode the background comes from Style.getColor(50); in game it is a fixed
        // translucent black with alpha 0x50.
        final int bgColor = editMode ? Style.getColor(50) : 0x50000000;
        final int color = fontColor();
        // Les touches ne s'animent que quand aucun menu n'est ouvert
        final boolean live = mc.gui.screen() == null;

        // Keys are 24 px squares on a 26 px grid with a 2 px margin. The right key uses getW() -
        // 26 to keep that margin on the right edge, which is x 54 when the width is 80.
        keyUp.render(g, 28, 2, 24, 24, modern, mc.options.keyUp, live, bgColor, color, bg);
        keyDown.render(g, 28, 28, 24, 24, modern, mc.options.keyDown, live, bgColor, color, bg);
        keyLeft.render(g, 2, 28, 24, 24, modern, mc.options.keyLeft, live, bgColor, color, bg);
        keyRight.render(g, getW() - 26, 28, 24, 24, modern, mc.options.keyRight, live, bgColor, color, bg);
        keyJump.render(g, 2, clicks ? 80 : 54, 76, 24, modern, mc.options.keyJump, live, bgColor, color, bg);

        if (clicks) {
            final boolean cps = isChecked(CPS);
            // Mouse buttons only count as pressed while no screen is open. The values 0 and 1 pick
            // the left and right counters in CpsHelper, matching the LMB and RMB labels.
            mouseLeft.render(g, 2, 54, 38, 24, modern, 0, live && mc.options.keyAttack.isDown(),
                    bgColor, color, bg, cps);
            mouseRight.render(g, 42, 54, 36, 24, modern, 1, live && mc.options.keyUse.isDown(),
                    bgColor, color, bg, cps);
        }
    }

    /** Touche clavier avec animation d'enfoncement. */
    private static final class KeyboardKey {

        private final Animate animate = new Animate()
                .setEase(Easing.CUBIC_IN)
                .setMin(0).setMax(12).setSpeed(100);

        void render(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean modern,
                    KeyMapping key, boolean live, int bgColor, int color, boolean bg) {
            // A key held while a menu is open counts as released.
            final boolean down = live && key.isDown();
            animate.setReversed(down).update();
            // The inset moves between the animation bounds of 0 and 12. On a 24 px key, 12 shrinks
            // the overlay to 0 by 0, and 0 makes it full size.
            final int inset = animate.getValueI();

            if (bg) {
                Render2D.roundedRect(g, x, y, w, h, 2, bgColor, modern ? 0 : -1);
            }
            // The overlay stays while the animation is still moving, so it does not vanish the
            // instant the key is released.
            if (!animate.hasFinished() || down) {
                Render2D.roundedRect(g, x + inset, y + inset, w - inset * 2, h - inset * 2, 2, 0x70FFFFFF,
                        modern ? 0 : -1);
            }
            String label = key.getTranslatedKeyMessage().getString();
            // A label wider than the key minus 2 px on each side is cut to its first three
            // characters; for a 24 px key the limit is 20 px. Labels of three characters or fewer
            // are drawn even if they overflow.
            if (Render2D.width(label, 1f) > w - 4 && label.length() > 3) {
                label = label.substring(0, 3);
            }
            Render2D.text(g, label, x + w / 2f - Render2D.width(label, 1f) / 2f, y + h / 2f - 4f,
                    color, 1f);
        }
    }

    /** Bouton de souris avec affichage du CPS. */
    private static final class MouseKey {

        private final Animate animate = new Animate()
                .setEase(Easing.CUBIC_IN)
                .setMin(0).setMax(100).setSpeed(1000);

        void render(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean modern, int button,
                    boolean down, int bgColor, int color, boolean bg, boolean showCps) {
            animate.setReversed(down).update();
            if (bg) {
                Render2D.roundedRect(g, x, y, w, h, 2, bgColor, modern ? 0 : -1);
            }
            // Le fond blanc reste visible pendant l'animation de sortie (mode moderne
            // uniquement) ; en classique la touche revient immédiatement.
            if (down || (modern && !animate.hasFinished())) {
                // Alpha falls as the animation value rises. At a value of 40 the overlay is white
                // with alpha 60 (0x3C).
                int alpha = Math.max(0, 100 - animate.getValueI());
                Render2D.roundedRect(g, x, y, w, h, 2, (alpha << 24) | 0x00FFFFFF, modern ? 0 : -1);
            }
            final int clicks = CpsHelper.getCPS(button);
            // Shows LMB or RMB when no clicks are counted or CPS display is off, otherwise text
            // such as "7 CPS".
            final String label = (clicks == 0 || !showCps)
                    ? (button == 0 ? "LMB" : "RMB")
                    : clicks + " CPS";
            Render2D.text(g, label, x + w / 2f - Render2D.width(label, 1f) / 2f, y + h / 2f - 4f,
                    color, 1f);
        }
    }
}
