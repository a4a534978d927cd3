package fr.lanrario.pala.client.spc.gui.modmenu.widget;

import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.gui.modmenu.Panel;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/**
 * One setting's row inside a {@link Panel}. Rows stack vertically;
 * {@link #render} receives the mouse in absolute screen space.
 */
public abstract class SettingWidget {

    protected final Setting setting;
    protected final Panel panel;
    private int y;
    /**
     * The default row height; subclasses that need more call setH.
     */
    private int h = 25;
    private boolean open;
    /**
     * Extra height of expandable content, added to h while open; it stays 0 for rows that never
     * expand.
     */
    private int settingHeight;

    protected SettingWidget(Setting setting, Panel panel, int y) {
        this.setting = setting;
        this.panel = panel;
        this.y = y;
    }

    /** Builds the right widget class for a setting kind. */
    public static SettingWidget create(Setting setting, Panel panel, int y) {
        // A switch expression over the enum must cover every kind, so a new kind without a case
        // here will not compile.
        return switch (setting.getKind()) {
            case CHECKBOX -> new CheckBox(setting, panel, y);
            case SLIDER -> new Slider(setting, panel, y);
            case MODE -> new ModePicker(setting, panel, y);
            case COLOR -> new ColorPicker(setting, panel, y);
            case CELLGRID -> new CellGrid(setting, panel, y);
            case KEYBIND -> new Keybinding(setting, panel, y);
            case TEXT -> new TextBox(setting, panel, y);
            case CATEGORY -> new Category(setting, panel, y);
        };
    }

    public abstract void render(GuiGraphicsExtractor g, int mouseX, int mouseY);

    /**
     * Returning true marks the click as consumed.
     */
    public boolean mouseClicked(int mouseX, int mouseY, int button) { return false; }

    public void mouseReleased(int mouseX, int mouseY, int button) { }

    public boolean keyPressed(KeyEvent event) { return false; }

    public boolean charTyped(CharacterEvent event) { return false; }

    /** Whether this row wants the whole keyboard (an armed keybind / typing text box). */
    public boolean capturesKeyboard() { return false; }

    /** Top edge of this row in absolute space (panel bottom + {@link #y}). */
    protected int top() {
        // The y offset is measured from the panel's bottom edge, not its top.
        return panel.getY() + panel.getH() + y;
    }

    protected int right() {
        // Widgets lay out leftward from this edge, usually with a 20 px margin.
        return panel.getX() + panel.getW();
    }

    public Setting getSetting() { return setting; }

    public int getY() { return y; }

    public void setY(int y) { this.y = y; }

    public int getH() { return h; }

    public void setH(int h) { this.h = h; }

    public boolean isOpen() { return open; }

    public void setOpen(boolean open) { this.open = open; }

    public int getSettingHeight() { return settingHeight; }

    public void setSettingHeight(int settingHeight) { this.settingHeight = settingHeight; }
}
