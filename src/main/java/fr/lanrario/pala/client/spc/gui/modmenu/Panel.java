/*
 * Draws and drives a draggable menu window with a title bar, HUD and close buttons, and a left
 * sidebar that switches between a grid of mod buttons and a list of option widgets, each in its
 * own clipped, scrolled area. The owning screen passes input events in, and they are routed by the
 * selected tab and by the anyButtonOpen flag. The mod grid is rebuilt by initButtons whenever the
 * type filter or search text changes, while option widgets are built once in the constructor. Each
 * frame, render draws the children first and then recomputes their y from scroll state, so a new
 * scroll position shows on the next frame.
 */
package fr.lanrario.pala.client.spc.gui.modmenu;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.Style;
import fr.lanrario.pala.client.spc.gui.modmenu.widget.SettingWidget;
import fr.lanrario.pala.client.spc.util.Animate;
import fr.lanrario.pala.client.spc.util.Easing;
import fr.lanrario.pala.client.spc.util.MathUtil;
import fr.lanrario.pala.client.spc.util.ScrollHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public class Panel {

	/**
	 * Parallel arrays indexed by the value stored in selected (0 shows mods, 1 shows options), and
	 * each entry takes a 40px sidebar slot.
	 */
	private static final String[] SIDE_BUTTONS = { "Mods", "Options" };
	private static final String[] SIDE_ICONS = { "icon/sidebar_mods.png", "icon/sidebar_settings.png" };

	private final List<ModButton> buttonList = new ArrayList<>();
	private final List<SettingWidget> optionsList = new ArrayList<>();
	/**
	 * The sidebar highlight slides between 0 and 40px, and render picks the direction from the
	 * selected tab.
	 */
	private final Animate animateSideBar = new Animate().setEase(Easing.CUBIC_IN_OUT).setMin(0).setMax(40).setSpeed(200f);
	/**
	 * The mods view is 270 tall because the type-filter row sits above it, while the options view
	 * uses the full 300.
	 */
	private final ScrollHelper scrollHelperMods = new ScrollHelper(0, 270, 35, 300);
	private final ScrollHelper scrollHelperOptions = new ScrollHelper(0, 300, 35, 300);
	private final SearchBox searchBox = new SearchBox("Rechercher", 150, 20);

	private final Runnable openHudEditor;
	private final Runnable close;

	private int x, y;
	private final int w = 500;
	private final int h = 30;
	private int offsetX, offsetY;
	private boolean dragging;
	private boolean anyButtonOpen;
	/**
	 * 0 renders the mods tab, and any other value renders the options branch.
	 */
	private int selected;
	private Type selectedType = Type.ALL;

	public Panel(int x, int y, Runnable openHudEditor, Runnable close) {
		this.x = x;
		this.y = y;
		this.openHudEditor = openHudEditor;
		this.close = close;
		initButtons();
		// Widgets are stacked downward from y 10, each by its own height, and renderOptions later
		// overwrites these y values with the scroll offset added.
		int addOptionY = 10;
		for (Setting option : LanraRioClient.options().getOptions()) {
			SettingWidget widget = SettingWidget.create(option, this, addOptionY);
			optionsList.add(widget);
			addOptionY += widget.getH();
		}
	}

	/**
	 * Drops every button, so the open flag and the scroll position are reset to match. Buttons are
	 * laid out four per row with 3px gaps, so after the fourth button x returns to 0 and y
	 * advances by one button height plus 3.
	 */
	public void initButtons() {
		buttonList.clear();
		anyButtonOpen = false;
		scrollHelperMods.setScrollStep(0.0F);
		String query = searchBox.getText().toLowerCase(Locale.ROOT);
		int addButtonX = 0, addButtonY = 0, counter = 0;
		for (Mod mod : LanraRioClient.mods().getMods()) {
			if (selectedType != Type.ALL && selectedType != mod.getType()) continue;
			// An empty query keeps every mod, and lowercasing with Locale.ROOT keeps the match
			// independent of the user's locale.
			if (!query.isEmpty() && !mod.getName().toLowerCase(Locale.ROOT).contains(query)) continue;
			ModButton button = new ModButton(mod, this, addButtonX, addButtonY);
			buttonList.add(button);
			counter++;
			addButtonX += button.getW() + 3;
			if (counter % 4 == 0) {
				addButtonX = 0;
				addButtonY += button.getH() + 3;
			}
		}
	}

	public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, double wheel) {
		int color = Style.accent();
		Render2D.roundedRect(g, x, y, w, h, 2, Style.getColor(80), Style.rounded(1));
		// Both tab layouts end at y+330: the mods tab starts below the filter row at y+60 and is
		// 270 tall, while the options tab starts at y+30 and is 300 tall.
		Render2D.roundedRect(g, x, selected == 1 ? y + 30 : y + 60, w, selected == 1 ? 300 : 270, 2, Style.getColor(50), Style.rounded(2));
		if (selected == 0) {
			Render2D.rect(g, x, y + 30, w, h, Style.getColor(70));
		}
		Render2D.text(g, "LanraRio Client", x + 10, y + 7, color, 2);

		boolean hudHovered = MathUtil.withinBox(x + w - 70, y + 5, 40, 20, mouseX, mouseY);
		Render2D.roundedRect(g, x + w - 70, y + 5, 40, 20, 2, Style.getColor(hudHovered ? 70 : 50), Style.rounded(0));
		Render2D.centered(g, "HUD", x + w - 50, y + 11, color, 1);

		boolean closeHovered = MathUtil.withinBox(x + w - 25, y + 5, 20, 20, mouseX, mouseY);
		Render2D.roundedRect(g, x + w - 25, y + 5, 20, 20, 2, Style.getColor(closeHovered ? 70 : 50), Style.rounded(0));
		Render2D.picture(g, x + w - 25, y + 5, 20, 20, color, "icon/cross.png");

		// Both helpers advance every frame, including the one for the hidden tab.
		scrollHelperMods.update();
		scrollHelperOptions.update();
		if (selected == 0) renderMods(g, mouseX, mouseY, wheel);
		else renderOptions(g, mouseX, mouseY, wheel);

		animateSideBar.update();
		Render2D.roundedRect(g, x - 50, y, 40, 330, 2, Style.getColor(50), Style.rounded(0));
		// On the options tab the highlight moves from 0 down to 40, and on the mods tab it moves
		// from 40 back to 0, restarting whenever mouseClicked resets the animation.
		int value = selected == 1 ? animateSideBar.getValueI() : 40 - animateSideBar.getValueI();
		Render2D.roundedRect(g, x - 50, y + value, 40, 40, 2, Style.getColor(50), Style.rounded(0));

		for (int i = 0; i < SIDE_BUTTONS.length; i++) {
			Render2D.centered(g, SIDE_BUTTONS[i], x - 30, y + 30 + i * 40, color, 0.75f);
			Render2D.picture(g, x - 40, y + 5 + i * 40, 20, 20, color, SIDE_ICONS[i]);
		}
	}

	private void renderMods(GuiGraphicsExtractor g, int mouseX, int mouseY, double wheel) {
		int offset = 0;
		// Each tab is label width plus 25 wide, with the offset advancing by label width plus 30.
		// mouseClicked repeats this arithmetic for hit-testing, so both places must change
		// together.
		for (Type type : Type.values()) {
			String text = type.getLabel();
			int length = Render2D.width(text, 1);
			Render2D.roundedRect(g, x + offset + 5, y + 30 + 5, length + 25, 20, 2, Style.getColor(selectedType == type ? 120 : 50), Style.rounded(0));
			Render2D.picture(g, x + offset + 8, y + 30 + 8, 15, 15, 0xFFFFFFFF, "icon/" + type.getIcon());
			Render2D.text(g, text, x + offset + 26, y + 30 + 11, 0xFFFFFFFF, 1f);
			offset += length + 30;
		}
		searchBox.render(g, x + w - searchBox.getW() - 5, y + 30 + 5);

		Render2D.scissor(g, x, y + 60, w, 270);
		try {
			for (ModButton b : buttonList) b.render(g, mouseX, mouseY, wheel);
		} finally {
			Render2D.endScissor(g);
		}

		// Ceiling division by four, so 5 buttons give (5+3)/4 = 2 rows and a content height of
		// 166.
		int rows = (buttonList.size() + 3) / 4;
		scrollHelperMods.setHeight(rows * 83);
		// While a button is open the wheel is not applied to the grid. The hover box spans y+30 to
		// y+330, so it includes the filter row.
		if (!anyButtonOpen && MathUtil.withinBox(x, y + 30, w, 300, mouseX, mouseY)) {
			scrollHelperMods.updateScroll(wheel);
		}
		int i = 0;
		for (ModButton b : buttonList) {
			// Only y is recomputed here, while x keeps the column set by initButtons. For example,
			// button index 5 sits in row 1, at one button height plus 3 below the scroll offset.
			b.setY((int) (scrollHelperMods.getCalculatedScroll() + (i / 4) * (b.getH() + 3)));
			i++;
		}
	}

	private void renderOptions(GuiGraphicsExtractor g, int mouseX, int mouseY, double wheel) {
		Render2D.scissor(g, x, y + 30, w, 300);
		try {
			for (SettingWidget option : optionsList) {
				option.render(g, mouseX, mouseY);
			}
		} finally {
			Render2D.endScissor(g);
		}
		int height = 0;
		for (SettingWidget option : optionsList) height += option.getH();

		scrollHelperOptions.setHeight(height);
		if (MathUtil.withinBox(x, y + 30, w, 300, mouseX, mouseY)) {
			scrollHelperOptions.updateScroll(wheel);
		}

		height = 0;
		for (SettingWidget option : optionsList) {
			// The +10 matches the starting offset used in the constructor.
			option.setY((int) (height + scrollHelperOptions.getCalculatedScroll() + 10));
			height += option.getH();
		}
	}

	public boolean mouseClicked(int mouseX, int mouseY, int button) {
		if (button == 0) {
			for (int i = 0; i < SIDE_BUTTONS.length; i++) {
				// Each slot's hit box is 39 tall inside a 40px step, which leaves a 1px gap
				// between slots. Clicks are checked in order: sidebar, close, HUD, then type tabs.
				if (MathUtil.withinBox(x - 50, y + (i * 40), 40, 39, mouseX, mouseY)) {
					if (selected != i) animateSideBar.reset();
					selected = i;
					return true;
				}
			}
			if (MathUtil.withinBox(x + w - 25, y + 5, 20, 20, mouseX, mouseY)) {
				close.run();
				return true;
			}
			if (MathUtil.withinBox(x + w - 70, y + 5, 40, 20, mouseX, mouseY)) {
				openHudEditor.run();
				return true;
			}
			// Type tabs only respond on the mods tab and only while no button is open.
			if (selected == 0 && !anyButtonOpen) {
				int offset = 0;
				for (Type type : Type.values()) {
					int length = Render2D.width(type.getLabel(), 1);
					if (MathUtil.withinBox(x + offset + 5, y + 30 + 5, length + 25, 20, mouseX, mouseY)) {
						selectedType = type;
						initButtons();
						return true;
					}
					offset += length + 30;
				}
			}
		}
		// Non-left buttons skip the header checks and go straight to the children.
		if (selected == 0) {
			for (ModButton b : buttonList) {
				if (b.mouseClicked(mouseX, mouseY, button)) return true;
			}
		} else {
			boolean inside = MathUtil.withinBox(x, y + 30, w, 300, mouseX, mouseY);
			boolean consumed = false;
			// Every widget still gets the click, but with a far off-screen position once the click
			// lies outside the view or has already been consumed.
			for (SettingWidget option : optionsList) {
				// Because consumed is combined with |=, only widgets up to and including the first
				// one that returns true see the real coordinates.
				int mx = (inside && !consumed) ? mouseX : -0x4000_0000;
				int my = (inside && !consumed) ? mouseY : -0x4000_0000;
				consumed |= option.mouseClicked(mx, my, button);
			}
			if (consumed) return true;
		}
		return false;
	}

	/**
	 * Any button release ends a drag, whichever button started it.
	 */
	public void mouseReleased(int mouseX, int mouseY, int button) {
		dragging = false;
		if (selected == 0) {
			for (ModButton b : buttonList) b.mouseReleased(mouseX, mouseY, button);
		} else {
			for (SettingWidget option : optionsList) option.mouseReleased(mouseX, mouseY, button);
		}
	}

	/**
	 * Keys go first to the open mod buttons, then to the option widgets, then to the search box. A
	 * search edit rebuilds the grid, which also clears the open flag and resets the scroll.
	 */
	public boolean keyPressed(KeyEvent event) {
		if (anyButtonOpen) {
			for (ModButton b : buttonList) {
				if (b.keyPressed(event)) return true;
			}
			return false;
		}
		if (selected == 1) {
			for (SettingWidget option : optionsList) {
				if (option.keyPressed(event)) return true;
			}
			return false;
		}
		if (searchBox.keyPressed(event)) {
			initButtons();
			return true;
		}
		return false;
	}

	/**
	 * Typed characters follow the same priority as keyPressed.
	 */
	public boolean charTyped(CharacterEvent event) {
		if (anyButtonOpen) {
			for (ModButton b : buttonList) {
				if (b.charTyped(event)) return true;
			}
			return false;
		}
		if (selected == 1) {
			for (SettingWidget option : optionsList) {
				if (option.charTyped(event)) return true;
			}
			return false;
		}
		if (searchBox.charTyped(event)) {
			initButtons();
			return true;
		}
		return false;
	}

	/**
	 * The search box is not consulted, so on the mods tab with no button open this returns false.
	 */
	public boolean capturesKeyboard() {
		if (anyButtonOpen) {
			for (ModButton b : buttonList) {
				if (b.capturesKeyboard()) return true;
			}
		} else if (selected == 1) {
			for (SettingWidget option : optionsList) {
				if (option.capturesKeyboard()) return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the grab offset recorded by startDrag, so the point under the cursor stays fixed while
	 * the panel moves.
	 */
	public void updatePosition(int mouseX, int mouseY) {
		if (dragging) {
			x = mouseX - offsetX;
			y = mouseY - offsetY;
		}
	}

	/**
	 * Only the 500x30 title bar starts a drag. For example, a click at (120,50) on a panel at
	 * (100,40) stores an offset of (20,10).
	 */
	public boolean startDrag(int mouseX, int mouseY) {
		if (MathUtil.withinBox(x, y, w, h, mouseX, mouseY)) {
			dragging = true;
			offsetX = mouseX - x;
			offsetY = mouseY - y;
			return true;
		}
		return false;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}

	public boolean isDragging() {
		return dragging;
	}

	public boolean isAnyButtonOpen() {
		return anyButtonOpen;
	}

	/**
	 * Children given this panel set this flag. While it is true, wheel scrolling, type-tab clicks
	 * and search typing are suspended.
	 */
	public void setAnyButtonOpen(boolean anyButtonOpen) {
		this.anyButtonOpen = anyButtonOpen;
	}
}
