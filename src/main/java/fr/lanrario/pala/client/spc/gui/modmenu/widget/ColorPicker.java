package fr.lanrario.pala.client.spc.gui.modmenu.widget;

import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.Style;
import fr.lanrario.pala.client.spc.gui.modmenu.Panel;
import fr.lanrario.pala.client.spc.util.MathUtil;

import java.awt.Color;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * {@code COLOR} : a swatch that opens, like {@link ModePicker}, onto a 65 px
 * saturation/brightness square and a hue column of the same height.
 */
public class ColorPicker extends SettingWidget {

    /** Size of the square and height of the hue column, the scale of the setting's sliders. */
    private static final int S = (int) Setting.COLOR_SCALE;

    /**
     * Which part follows the mouse after a left click, until any release.
     */
    private boolean draggingMain, draggingSide;

    public ColorPicker(Setting setting, Panel panel, int y) {
        super(setting, panel, y);
        // The square plus 10 px of padding below it.
        setSettingHeight(S + 10);
    }

    private int squareX() {
        return right() - 45 - S;
    }

    private int sideX() {
        return right() - 35;
    }

    private int pickY() {
        return top() + 25;
    }

    @Override
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int color = Style.accent();
        Render2D.text(g, setting.getName(), panel.getX() + 20, top() + 8, color, 1.0f);
        Render2D.roundedRect(g, right() - 40, top() + 2, 20, 20, 2, setting.getRGB(), Style.rounded(0));
        if (!isOpen()) return;

        if (draggingSide) setSide(mouseY);
        if (draggingMain) setMain(mouseX, mouseY);

        float hue = setting.getSideSlider() / S;
        // Saturation grows to the right one column at a time; a black gradient on top darkens it
        // downward.
        for (int i = 0; i < S; i++) {
            Render2D.rect(g, squareX() + i, pickY(), 1, S, Color.HSBtoRGB(hue, i / (float) S, 1f));
        }
        Render2D.gradient(g, squareX(), pickY(), S, S, 0x00000000, 0xFF000000);
        for (int j = 0; j < S; j++) {
            Render2D.rect(g, sideX(), pickY() + j, 15, 1, Color.HSBtoRGB(j / (float) S, 1f, 1f));
        }

        float[] main = setting.getMainSlider();
        Render2D.outline(g, squareX() + (int) main[0] - 2, pickY() + (int) main[1] - 2, 5, 5, 1, 0xFFFFFFFF);
        Render2D.rect(g, sideX() - 1, pickY() + (int) setting.getSideSlider(), 17, 1, 0xFFFFFFFF);
    }

    private void setSide(int mouseY) {
        float hue = clamp(mouseY - pickY());
        setting.setSideSlider(hue);
        setting.setSideColor(Color.getHSBColor(hue / S, 1f, 1f));
        apply();
    }

    private void setMain(int mouseX, int mouseY) {
        setting.setMainSlider(new float[] {clamp(mouseX - squareX()), clamp(mouseY - pickY())});
        apply();
    }

    /** Hue from the column, saturation from x and brightness from y in the square. */
    private void apply() {
        float[] main = setting.getMainSlider();
        setting.setColor(Color.getHSBColor(setting.getSideSlider() / S, main[0] / S, 1f - main[1] / S));
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(S, v));
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        if (button != 0) return false;
        // The header strip toggles the picker, as in ModePicker.
        if (MathUtil.withinBox(panel.getX() + 15, top() - 2, panel.getW() - 30, 20, mouseX, mouseY)) {
            setOpen(!isOpen());
            setH(isOpen() ? getSettingHeight() + 25 : 25);
            return true;
        }
        if (!isOpen()) return false;
        if (MathUtil.withinBox(squareX(), pickY(), S, S, mouseX, mouseY)) {
            draggingMain = true;
            setMain(mouseX, mouseY);
            return true;
        }
        if (MathUtil.withinBox(sideX(), pickY(), 15, S, mouseX, mouseY)) {
            draggingSide = true;
            setSide(mouseY);
            return true;
        }
        return false;
    }

    @Override
    public void mouseReleased(int mouseX, int mouseY, int button) {
        draggingMain = false;
        draggingSide = false;
    }
}
