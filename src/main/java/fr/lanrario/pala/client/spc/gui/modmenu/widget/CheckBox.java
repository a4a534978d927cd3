/*
 * Toggles the setting's boolean when its 20-pixel box is left-clicked, and on each frame eases a
 * check icon toward full size or zero to match the current value.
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

/** {@code CHECKBOX} : a toggle square; the check mark springs in via an icon. */
public class CheckBox extends SettingWidget {

    /**
     * The value is half the icon's side: at 10 the icon is 20 pixels and fills the box.
     */
    private final Animate animCheckBox = new Animate()
            .setEase(Easing.CUBIC_IN_OUT).setMin(0.0f).setMax(10.0f).setSpeed(100.0f);

    public CheckBox(Setting setting, Panel panel, int y) {
        super(setting, panel, y);
    }

    @Override
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int color = Style.accent();
        // Reversed while unchecked, so the icon shrinks toward 0 and disappears.
        animCheckBox.setReversed(!setting.isCheckToggled()).update();

        Render2D.text(g, setting.getName(), panel.getX() + 20, top() + 8, color, 1.0f);
        Render2D.roundedRect(g, right() - 40, top() + 2, 20, 20,
                2, Style.getColor(setting.isCheckToggled() ? 80 : 50), Style.rounded(0));

        int a = animCheckBox.getValueI();
        // Offsetting by a keeps the icon centred on (right-30, top+12), the box's centre, as it
        // grows.
        Render2D.picture(g, right() - 30 - a, top() + 12 - a, a * 2, a * 2, color, "icon/check.png");
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // Only button 0 toggles; other buttons fall through and return false.
        if (button == 0 && MathUtil.withinBox(right() - 40, top() + 2, 20, 20, mouseX, mouseY)) {
            setting.setCheckToggled(!setting.isCheckToggled());
            return true;
        }
        return false;
    }
}
