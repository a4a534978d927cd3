package fr.lanrario.pala.client.spc.gui.modmenu;

import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.Style;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/**
 * The search field of the Mods tab. It takes no clicks: it is always live while the tab shows,
 * and the panel re-filters the grid whenever a call here returns true.
 */
public class SearchBox {

	/** SDL scancode of Backspace. */
	private static final int BACKSPACE = 42;

	private final String placeholder;
	private final int w, h;
	private String text = "";

	public SearchBox(String placeholder, int w, int h) {
		this.placeholder = placeholder;
		this.w = w;
		this.h = h;
	}

	public void render(GuiGraphicsExtractor g, int x, int y) {
		Render2D.roundedRect(g, x, y, w, h, 2, Style.getColor(50), Style.rounded(0));
		Render2D.scissor(g, x, y, w, h);
		try {
			if (text.isEmpty()) {
				Render2D.text(g, placeholder, x + 7, y + 6, 0x50FFFFFF, 1f);
			} else {
				Render2D.text(g, text, x + 7, y + 6, 0xFFFFFFFF, 1f);
			}
			// The caret always sits after the text, since there is no cursor to move.
			Render2D.rect(g, x + 7 + Render2D.width(text, 1f), y + 5, 1, 10, 0x80FFFFFF);
		} finally {
			Render2D.endScissor(g);
		}
	}

	/** Backspace deletes the last character; true only when the text changed. */
	public boolean keyPressed(KeyEvent event) {
		if (event.key() != BACKSPACE || text.isEmpty()) return false;
		// Removes a whole code point, so a character outside the BMP goes in one press.
		text = text.substring(0, text.offsetByCodePoints(text.length(), -1));
		return true;
	}

	public boolean charTyped(CharacterEvent event) {
		if (!event.isAllowedChatCharacter()) return false;
		text += event.codepointAsString();
		return true;
	}

	/** The query, never null; "" at start. */
	public String getText() {
		return text;
	}

	public int getW() {
		return w;
	}
}
