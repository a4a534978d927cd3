/*
 * Edits a setting's text as a single-line input box. render draws the label, the box, the text or
 * its placeholder, the cursor and a select-all highlight, and records where the box sits.
 * mouseClicked tests clicks against that recorded box, so it relies on a render having run first.
 * Key and character events change only the setting's text and cursor, and only while the box is
 * focused. A select-all mark makes the next typed character or deletion wipe the whole text, while
 * a cursor move drops the mark.
 */
package fr.lanrario.pala.client.spc.gui.modmenu.widget;

import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.Style;
import fr.lanrario.pala.client.spc.gui.modmenu.Panel;
import fr.lanrario.pala.client.spc.util.MathUtil;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public class TextBox extends SettingWidget {
	private boolean focused, allSelected;
	private int bx, by;
	private final int bw = 150, bh = 20;

	public TextBox(final Setting s, final Panel parent, final int offset) {
		super(s, parent, offset);
	}

	@Override
	public void render(final GuiGraphicsExtractor ctx, final int mouseX, final int mouseY) {
		final int accent = Style.accent();

		// The box position is worked out here on each frame and kept in the fields, because
		// mouseClicked has no other way to know where the box was drawn.
		this.bx = this.right() - this.bw - 11;
		this.by = this.top() + 2;

		Render2D.text(ctx, this.setting.getName(), this.panel.getX() + 20, this.top() + 8, accent, 1f);

		// The try/finally makes sure endScissor runs even when a draw call throws, so the clip
		// cannot carry over to later widgets.
		Render2D.scissor(ctx, this.bx, this.by, this.bw, this.bh);
		try {
			Render2D.roundedRect(ctx, this.bx, this.by, this.bw, this.bh, 2, Style.getColor(this.focused ? 50 : 30), Style.rounded(0));
			final String text = this.setting.getText();
			if (text.isEmpty()) Render2D.text(ctx, this.setting.getPlaceholderText(), this.bx + 7, this.by + 6, 0x50FFFFFF, 1f);
			else {
				Render2D.text(ctx, text, this.bx + 7, this.by + 6, 0xFFFFFFFF, 1f);
				if (this.focused) {
					// The substring needs a cursor between 0 and the text length; the cursor bar's
					// offset is the pixel width of the text before it.
					final int curs = Render2D.width(text.substring(0, this.setting.getCursorPosition()), 1f);
					Render2D.rect(ctx, this.bx + 7 + curs, this.by + 5, 1, 10, 0x80FFFFFF);
				}
				if (this.allSelected) Render2D.rect(ctx, this.bx + 4, this.by + 3, Render2D.width(text, 1f) + 4, 14, 0x503030FF);
			}
		} finally {
			Render2D.endScissor(ctx);
		}
	}

	@Override
	public boolean mouseClicked(final int mouseX, final int mouseY, final int button) {
		// Any click lands here, so a click outside the box removes focus.
		this.focused = MathUtil.withinBox(this.bx, this.by, this.bw, this.bh, mouseX, mouseY);
		return this.focused;
	}

	@Override
	public boolean keyPressed(final KeyEvent input) {
		if (!this.focused) return false;
		switch (input.key()) {
			case 41:
				this.focused = false;
				return true;
			case 42:
				this.removeText();
				return true;
			case 79:
				this.moveCursor(1);
				return true;
			case 80:
				this.moveCursor(-1);
				return true;
			default:
				if (input.isSelectAll()) {
					this.allSelected = true;
					// The selection is drawn over the whole text, so the cursor is moved to the
					// end of it.
					this.setting.setCursorPosition(this.setting.getText().length());
					return true;
				}
				return false;
		}
	}

	@Override
	public boolean charTyped(final CharacterEvent event) {
		if (!this.focused || !event.isAllowedChatCharacter()) return false;

		if (this.allSelected) {
			this.setting.setText("");
			this.setting.setCursorPosition(0);
			this.allSelected = false;
		}

		final var s = this.setting.getText();
		final int cp = this.setting.getCursorPosition();
		final var b = event.codepointAsString();
		// The character goes in at the cursor, and the cursor moves past it by the string's
		// length. For example, "ab" with the cursor at 1 and "x" typed becomes "axb" with the
		// cursor at 2.
		this.setting.setText(s.substring(0, cp) + b + s.substring(cp));
		this.setting.setCursorPosition(cp + b.length());
		return true;
	}

	private void removeText() {
		final var s = this.setting.getText();
		if (s.isEmpty()) return;

		if (this.allSelected) {
			this.allSelected = false;
			this.setting.setText("");
			this.setting.setCursorPosition(0);
			return;
		}

		final int cp = this.setting.getCursorPosition();
		// This deletes the character before the cursor, so with the cursor at 0 nothing changes.
		// For example, "axb" with the cursor at 2 becomes "ab" with the cursor at 1.
		if (cp > 0) {
			this.setting.setText(s.substring(0, cp - 1) + s.substring(cp));
			this.setting.setCursorPosition(cp - 1);
		}
	}

	private void moveCursor(final int n) {
		this.allSelected = false;
		this.setting.setCursorPosition(this.setting.getCursorPosition() + n);
	}

	@Override
	public boolean capturesKeyboard() {
		return this.focused;
	}
}
