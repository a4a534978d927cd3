package fr.lanrario.pala.client.spc.gui.modmenu;

import fr.lanrario.pala.client.spc.config.ClientConfig;
import fr.lanrario.pala.client.spc.gui.Style;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudEditorScreen;
import fr.lanrario.pala.client.spc.util.InputCompat;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The mod menu: hosts the {@link Panel} (Mods and Options tabs) and feeds it the mouse, the
 * wheel and the keyboard. The configuration is saved when the screen goes away.
 */
public class ModMenuScreen extends Screen {

	/** Panel block, sidebar included: 550 × 330, the panel itself starting 50 px in. */
	private static final int BLOCK_W = 550, BLOCK_H = 330, SIDEBAR = 50;

	/**
	 * Restored on close, and handed to the HUD editor.
	 */
	private final Screen parent;
	private Panel panel;
	/**
	 * Wheel steps collected since the last frame; the panel reads them once per render.
	 */
	private double wheel;

	public ModMenuScreen(Screen parent) {
		super(Component.literal(Style.CLIENT_NAME));
		this.parent = parent;
	}

	@Override
	protected void init() {
		int x = (this.width - BLOCK_W) / 2 + SIDEBAR;
		int y = (this.height - BLOCK_H) / 2;
		// The panel is kept across resizes (tab, search, open mod), and only re-centred.
		if (panel == null) {
			panel = new Panel(x, y, () -> this.minecraft.gui.setScreen(new HudEditorScreen(this.parent)), this::onClose);
		} else {
			panel.setX(x);
			panel.setY(y);
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(g, mouseX, mouseY, partialTick);
		panel.updatePosition(mouseX, mouseY);
		panel.render(g, mouseX, mouseY, wheel);
		wheel = 0;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		wheel += scrollY;
		return true;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		int mouseX = (int) event.x();
		int mouseY = (int) event.y();
		int button = InputCompat.mouseButton(event.button());
		// The header both drags the panel and holds the HUD and close buttons, so the click still
		// goes to the panel after a drag starts.
		if (button == 0) panel.startDrag(mouseX, mouseY);
		if (panel.mouseClicked(mouseX, mouseY, button)) return true;
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		panel.mouseReleased((int) event.x(), (int) event.y(), InputCompat.mouseButton(event.button()));
		return super.mouseReleased(event);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Read before the panel runs, since Escape in a text box both handles and releases it.
		boolean captured = panel.capturesKeyboard();
		if (panel.keyPressed(event)) return true;
		// A focused text box or an armed keybind keeps every key, so Escape never closes the menu.
		if (captured) return true;
		return super.keyPressed(event);
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		return panel.charTyped(event) || super.charTyped(event);
	}

	@Override
	public void onClose() {
		this.minecraft.gui.setScreen(this.parent);
	}

	@Override
	public void removed() {
		// Persist the configuration, like the HUD editor.
		ClientConfig.save();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
