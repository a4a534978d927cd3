package fr.lanrario.pala.client.spc.gui.modmenu.widget;

import com.mojang.blaze3d.platform.InputConstants;

import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.Style;
import fr.lanrario.pala.client.spc.gui.modmenu.Panel;
import fr.lanrario.pala.client.spc.util.MathUtil;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;

/**
 * The setting's toggle keybind: clicking the box arms it, the next key press
 * binds it. Escape clears the bind instead.
 */
public class Keybinding extends SettingWidget {

    /**
     * SDL scancode of Escape, like every key code here (TextBox uses it too).
     */
    private static final int KEY_ESCAPE = 41;

    /**
     * True while armed, waiting for the next key press to become the bind.
     */
    private boolean active;

    public Keybinding(Setting setting, Panel panel, int y) {
        super(setting, panel, y);
    }

    /**
     * Human-readable name of a GLFW key code. {@link InputConstants} already
     * knows the display name of the regular keyboard codes; anything else
     * falls back to {@code #code}.
     */
    public static String keyName(int key) {
        // Any negative code means unbound; Escape stores -1, which shows here as "Aucune".
        if (key < 0) return "Aucune";
        try {
            // Codes the lookup rejects throw, and the catch turns them into a plain "#" label.
            return InputConstants.Type.KEYBOARD.getOrCreate(key).getDisplayName().getString();
        } catch (RuntimeException e) {
            return "#" + key;
        }
    }

    @Override
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int color = Style.accent();
        Render2D.text(g, setting.getName(), panel.getX() + 20, top() + 8, color, 1.0f);

        Render2D.roundedRect(g, right() - 90, top() + 2, 70, 20,
                2, Style.getColor(active ? 80 : 50), Style.rounded(0));

        String label = active ? "?" : keyName(setting.getKey());
        // Centred on right() - 55, the middle of the 70 px box that starts at right() - 90.
        Render2D.text(g, label, right() - 55 - Render2D.width(label, 1.0f) / 2.0f, top() + 8, color, 1.0f);
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // A second click on the box disarms it again.
        if (MathUtil.withinBox(right() - 90, top() + 2, 70, 21, mouseX, mouseY)) {
            active = !active;
            return true;
        }
        // A click anywhere else cancels the pending bind.
        active = false;
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active) return false;
        // Any key other than Escape is taken as the new bind, modifiers included.
        setting.setKey(event.key() == KEY_ESCAPE ? -1 : event.key());
        active = false;
        return true;
    }

    @Override
    public boolean capturesKeyboard() {
        // While armed, every key goes to this row, so the press is not handled elsewhere.
        return active;
    }
}
