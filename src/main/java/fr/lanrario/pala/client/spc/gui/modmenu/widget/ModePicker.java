/*
 * Shows the current mode on a collapsed row and, once the header is clicked, an option list below
 * it. Opening resets the slide animation and raises the row height so the panel can make room;
 * closing sets the height back to 25. While the slide runs, drawing is clipped to the list area,
 * so the list seems to come out from under the header. Clicking an option sets the setting's mode
 * and leaves the list open.
 */
package fr.lanrario.pala.client.spc.gui.modmenu.widget;

import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.Style;
import fr.lanrario.pala.client.spc.gui.modmenu.Panel;
import fr.lanrario.pala.client.spc.util.Animate;
import fr.lanrario.pala.client.spc.util.Easing;
import fr.lanrario.pala.client.spc.util.MathUtil;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * {@code MODE} : a dropdown listing every mode option; the list slides open
 * with an eased {@link Animate}, and is drawn {@link Render2D#scissor clipped}
 * to that reveal height.
 */
public class ModePicker extends SettingWidget {

    private final Animate animateSelect = new Animate();
    /**
     * Width of the longest option label, measured once; it sets the list box width and its left
     * edge.
     */
    private int widestOptionWidth;

    public ModePicker(Setting setting, Panel panel, int y) {
        super(setting, panel, y);
        int n = setting.getOptions().length;
        // With three options this stores 50, so the open row is 75 pixels tall.
        setSettingHeight(n * 15 + 5);
        animateSelect.setEase(Easing.CUBIC_OUT).setMin(0.0f).setMax(n * 15 + 2).setReversed(false);
        for (String o : setting.getOptions()) {
            widestOptionWidth = Math.max(widestOptionWidth, Render2D.width(o, 1.0f));
        }
    }

    @Override
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int color = Style.accent();
        String[] options = setting.getOptions();
        int listH = options.length * 15;
        // The speed scales with the list height.
        animateSelect.setSpeed(getSettingHeight() * 2).update();

        Render2D.text(g, setting.getName(), panel.getX() + 20, top() + 8, color, 1.0f);
        Render2D.text(g, setting.getCurrentMode(),
                right() - 20 - Render2D.width(setting.getCurrentMode(), 1.0f), top() + 9, color, 1.0f);
        if (!isOpen()) return;

        // Once the animation has finished, the list is drawn without clipping.
        boolean clip = !animateSelect.hasFinished();
        if (clip) {
            Render2D.scissor(g, panel.getX(), top() + 23, panel.getW(), listH + 2);
        }
        try {
            int x = right() - 30 - widestOptionWidth;
            // Starts at -listH, which hides the list above the clip top, and ends at +2 when the
            // value reaches its max of n*15+2.
            int yOff = -listH + animateSelect.getValueI();

            Render2D.roundedRect(g, x, top() + yOff + 20, widestOptionWidth + 10, listH + 2,
                    2, Style.getColor(50), Style.rounded(0));
            for (int i = 0; i < options.length; i++) {
                // Hover tests the resting row position and ignores yOff, which matches the click
                // boxes in mouseClicked.
                boolean hover = MathUtil.withinBox(x, top() + i * 15 + 25, widestOptionWidth + 10, 15, mouseX, mouseY);
                if (hover) {
                    Render2D.roundedRect(g, x, top() + i * 15 + yOff + 20, widestOptionWidth + 10, 17,
                            2, Style.getColor(50), Style.rounded(0));
                }
                Render2D.text(g, options[i], right() - 24 - widestOptionWidth, top() + i * 15 + yOff + 25, color, 1.0f);
            }
        } finally {
            // The finally block ends the scissor even if drawing throws.
            if (clip) Render2D.endScissor(g);
        }
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // A left click in the header strip toggles the open state and takes priority over option
        // hits.
        if (button == 0 && MathUtil.withinBox(panel.getX() + 15, top() - 2, panel.getW() - 30, 20, mouseX, mouseY)) {
            if (isOpen()) {
                setH(25);
                setOpen(false);
            } else {
                animateSelect.reset();
                setH(getSettingHeight() + 25);
                setOpen(true);
            }
            return true;
        }
        if (isOpen()) {
            String[] options = setting.getOptions();
            for (int i = 0; i < options.length; i++) {
                if (MathUtil.withinBox(right() - 30 - widestOptionWidth, top() + i * 15 + 25, widestOptionWidth + 10, 15, mouseX, mouseY)) {
                    setting.setCurrentMode(options[i]);
                    return true;
                }
            }
        }
        return false;
    }
}
