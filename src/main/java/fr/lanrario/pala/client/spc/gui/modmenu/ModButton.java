package fr.lanrario.pala.client.spc.gui.modmenu;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.Style;
import fr.lanrario.pala.client.spc.gui.modmenu.widget.SettingWidget;
import fr.lanrario.pala.client.spc.util.MathUtil;
import fr.lanrario.pala.client.spc.util.ScrollHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/**
 * One mod's tile in the Mods grid. A click on the tile toggles the mod; the "..." button opens
 * its settings, which then cover the whole grid area until "<" closes them.
 */
public class ModButton {

	private static final int W = 120, H = 80;
	/** The grid area, relative to the panel: below the header and the filter row. */
	private static final int GRID_Y = 60, GRID_H = 270;
	/**
	 * Settings rows are placed from the panel bottom (see SettingWidget.top), so 60 puts the
	 * first row right under the 30 px header of the open view.
	 */
	private static final int SETTINGS_Y = 60, SETTINGS_H = 240;

	private final Mod mod;
	private final Panel panel;
	private final List<SettingWidget> widgets = new ArrayList<>();
	private final ScrollHelper scrollHelper = new ScrollHelper(0, SETTINGS_H, 35, 300);
	private final int x;
	private int y;
	private boolean open;

	public ModButton(Mod mod, Panel panel, int x, int y) {
		this.mod = mod;
		this.panel = panel;
		this.x = x;
		this.y = y;
		int addY = SETTINGS_Y;
		for (Setting s : mod.getSettings()) {
			SettingWidget widget = SettingWidget.create(s, panel, addY);
			widgets.add(widget);
			addY += widget.getH();
		}
	}

	private int left() {
		// 4 tiles of 120 with 3 px gaps take 489 of the 500 px, leaving 5 px on the left.
		return panel.getX() + 5 + x;
	}

	private int top() {
		return panel.getY() + GRID_Y + 3 + y;
	}

	/** Only the visible part of the grid takes clicks; scrolled-out tiles are clipped. */
	private boolean inGrid(int mouseX, int mouseY) {
		return MathUtil.withinBox(panel.getX(), panel.getY() + GRID_Y, panel.getW(), GRID_H, mouseX, mouseY);
	}

	private boolean hasSettings() {
		return !widgets.isEmpty();
	}

	public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, double wheel) {
		if (open) {
			renderSettings(g, mouseX, mouseY, wheel);
			return;
		}
		// While another tile shows its settings, the others stay hidden under them.
		if (panel.isAnyButtonOpen()) return;
		int color = Style.accent();
		int left = left(), top = top();
		boolean hover = inGrid(mouseX, mouseY) && MathUtil.withinBox(left, top, W, H, mouseX, mouseY);
		Render2D.roundedRect(g, left, top, W, H, 2, Style.getColor(hover ? 70 : 60), Style.rounded(0));
		Render2D.picture(g, left + W / 2 - 10, top + 8, 20, 20, color, "icon/" + mod.getType().getIcon());
		Render2D.centered(g, mod.getName(), left + W / 2f, top + 34, color, 1f);

		// Bottom bar: state, plus the settings button when the mod has any.
		int barW = hasSettings() ? W - 35 : W - 10;
		Render2D.roundedRect(g, left + 5, top + 55, barW, 20, 2, Style.getColor(mod.isToggled() ? 120 : 40), Style.rounded(0));
		Render2D.centered(g, mod.isToggled() ? "Activé" : "Désactivé", left + 5 + barW / 2f, top + 61, color, 1f);
		if (hasSettings()) {
			boolean over = hover && MathUtil.withinBox(left + W - 25, top + 55, 20, 20, mouseX, mouseY);
			Render2D.roundedRect(g, left + W - 25, top + 55, 20, 20, 2, Style.getColor(over ? 90 : 50), Style.rounded(0));
			Render2D.centered(g, "...", left + W - 15, top + 59, color, 1f);
		}
	}

	private void renderSettings(GuiGraphicsExtractor g, int mouseX, int mouseY, double wheel) {
		int color = Style.accent();
		int px = panel.getX(), py = panel.getY() + GRID_Y, w = panel.getW();

		// Header: back button, name and description, then the on/off switch at the right.
		Render2D.roundedRect(g, px + 5, py + 5, 20, 20, 2,
				Style.getColor(MathUtil.withinBox(px + 5, py + 5, 20, 20, mouseX, mouseY) ? 70 : 50), Style.rounded(0));
		Render2D.centered(g, "<", px + 15, py + 11, color, 1f);
		Render2D.text(g, mod.getName(), px + 32, py + 6, color, 1f);
		Render2D.text(g, mod.getDescription(), px + 32, py + 17, 0x90FFFFFF, 0.75f);
		Render2D.roundedRect(g, px + w - 85, py + 5, 80, 20, 2, Style.getColor(mod.isToggled() ? 120 : 40), Style.rounded(0));
		Render2D.centered(g, mod.isToggled() ? "Activé" : "Désactivé", px + w - 45, py + 11, color, 1f);
		Render2D.rect(g, px + 5, py + 29, w - 10, 1, 0x40FFFFFF);

		if (!hasSettings()) return;
		scrollHelper.update();
		Render2D.scissor(g, px, py + 30, w, SETTINGS_H);
		try {
			for (SettingWidget widget : widgets) widget.render(g, mouseX, mouseY);
		} finally {
			Render2D.endScissor(g);
		}
		int height = 0;
		for (SettingWidget widget : widgets) height += widget.getH();
		scrollHelper.setHeight(height);
		if (MathUtil.withinBox(px, py + 30, w, SETTINGS_H, mouseX, mouseY)) {
			scrollHelper.updateScroll(wheel);
		}
		// Rows are restacked every frame, so a row that opens pushes the next ones down.
		height = 0;
		for (SettingWidget widget : widgets) {
			widget.setY((int) (SETTINGS_Y + scrollHelper.getCalculatedScroll() + height));
			height += widget.getH();
		}
	}

	public boolean mouseClicked(int mouseX, int mouseY, int button) {
		if (open) {
			int px = panel.getX(), py = panel.getY() + GRID_Y, w = panel.getW();
			if (button == 0 && MathUtil.withinBox(px + 5, py + 5, 20, 20, mouseX, mouseY)) {
				setOpen(false);
				return true;
			}
			if (button == 0 && MathUtil.withinBox(px + w - 85, py + 5, 80, 20, mouseX, mouseY)) {
				mod.setToggled(!mod.isToggled());
				return true;
			}
			// Same rule as the Options tab: rows outside the view, or after the one that took the
			// click, get a far off-screen position so they only lose focus.
			boolean inside = MathUtil.withinBox(px, py + 30, w, SETTINGS_H, mouseX, mouseY);
			boolean consumed = false;
			for (SettingWidget widget : widgets) {
				int mx = (inside && !consumed) ? mouseX : -0x4000_0000;
				int my = (inside && !consumed) ? mouseY : -0x4000_0000;
				consumed |= widget.mouseClicked(mx, my, button);
			}
			return consumed;
		}
		if (panel.isAnyButtonOpen() || button != 0 || !inGrid(mouseX, mouseY)) return false;
		int left = left(), top = top();
		if (hasSettings() && MathUtil.withinBox(left + W - 25, top + 55, 20, 20, mouseX, mouseY)) {
			setOpen(true);
			return true;
		}
		if (MathUtil.withinBox(left, top, W, H, mouseX, mouseY)) {
			mod.setToggled(!mod.isToggled());
			return true;
		}
		return false;
	}

	public void mouseReleased(int mouseX, int mouseY, int button) {
		if (!open) return;
		for (SettingWidget widget : widgets) widget.mouseReleased(mouseX, mouseY, button);
	}

	public boolean keyPressed(KeyEvent event) {
		if (!open) return false;
		for (SettingWidget widget : widgets) {
			if (widget.keyPressed(event)) return true;
		}
		return false;
	}

	public boolean charTyped(CharacterEvent event) {
		if (!open) return false;
		for (SettingWidget widget : widgets) {
			if (widget.charTyped(event)) return true;
		}
		return false;
	}

	public boolean capturesKeyboard() {
		if (!open) return false;
		for (SettingWidget widget : widgets) {
			if (widget.capturesKeyboard()) return true;
		}
		return false;
	}

	private void setOpen(boolean open) {
		this.open = open;
		panel.setAnyButtonOpen(open);
		// Each opening starts at the top of the settings list.
		if (open) scrollHelper.setScrollStep(0.0F);
	}

	public int getW() {
		return W;
	}

	public int getH() {
		return H;
	}

	public void setY(int y) {
		this.y = y;
	}
}
