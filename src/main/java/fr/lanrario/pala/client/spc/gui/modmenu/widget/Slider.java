package fr.lanrario.pala.client.spc.gui.modmenu.widget;

import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.Style;
import fr.lanrario.pala.client.spc.gui.modmenu.Panel;
import fr.lanrario.pala.client.spc.util.MathUtil;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** {@code SLIDER} : a 150 px track; click or drag to set the value between min and max. */
public class Slider extends SettingWidget {

    private static final int TRACK_W = 150;

    /**
     * True from a left click on the track until any release; while set, the value follows the
     * mouse on every frame.
     */
    private boolean dragging;

    public Slider(Setting setting, Panel panel, int y) {
        super(setting, panel, y);
    }

    private int trackX() {
        return right() - 20 - TRACK_W;
    }

    @Override
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int color = Style.accent();
        if (dragging) setFromMouse(mouseX);

        Render2D.text(g, setting.getName(), panel.getX() + 20, top() + 8, color, 1.0f);
        String value = format(setting.getCurrentNumber());
        Render2D.text(g, value, trackX() - 8 - Render2D.width(value, 1.0f), top() + 8, color, 1.0f);

        float range = setting.getMax() - setting.getMin();
        // A zero range draws an empty track instead of dividing by zero.
        float frac = range <= 0 ? 0f : (setting.getCurrentNumber() - setting.getMin()) / range;
        int filled = Math.round(TRACK_W * frac);
        Render2D.roundedRect(g, trackX(), top() + 10, TRACK_W, 4, 2, Style.getColor(50), Style.rounded(0));
        Render2D.roundedRect(g, trackX(), top() + 10, filled, 4, 2, color, Style.rounded(0));
        // The knob is centred on the end of the filled part.
        Render2D.roundedRect(g, trackX() + filled - 4, top() + 6, 8, 12, 2,
                Style.getColor(dragging ? 120 : 90), Style.rounded(0));
    }

    /** Whole numbers for large ranges, one decimal otherwise; for example 1000 or 2.5. */
    private String format(float v) {
        return setting.getMax() > 10 ? Integer.toString(Math.round(v)) : Double.toString(MathUtil.round(v, 1));
    }

    private void setFromMouse(int mouseX) {
        float frac = Math.max(0f, Math.min(1f, (mouseX - trackX()) / (float) TRACK_W));
        setting.setCurrentNumber(setting.getMin() + frac * (setting.getMax() - setting.getMin()));
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // The hit box is taller than the 4 px track, covering the knob.
        if (button == 0 && MathUtil.withinBox(trackX() - 4, top() + 4, TRACK_W + 8, 16, mouseX, mouseY)) {
            dragging = true;
            setFromMouse(mouseX);
            return true;
        }
        return false;
    }

    @Override
    public void mouseReleased(int mouseX, int mouseY, int button) {
        dragging = false;
    }
}
