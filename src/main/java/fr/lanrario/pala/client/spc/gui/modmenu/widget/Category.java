/*
 * Draws a section heading row with no input handling: the setting name in translucent white, and
 * below it a faint one-pixel rule inset 20 pixels from each side of the panel.
 */
package fr.lanrario.pala.client.spc.gui.modmenu.widget;

import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.modmenu.Panel;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** {@code CATEGORY} : heading label plus a rule line. */
public class Category extends SettingWidget {

    public Category(Setting setting, Panel panel, int y) {
        super(setting, panel, y);
    }

    @Override
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        Render2D.text(g, setting.getName(), panel.getX() + 20, top() + 8, 0x90FFFFFF, 1.0f);
        Render2D.rect(g, panel.getX() + 20, top() + 20, panel.getW() - 40, 1, 0x40FFFFFF);
    }
}
