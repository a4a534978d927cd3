// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A single-line text field: cursor, selection, clipboard, length limit and a change responder. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setHint(Component hint) { this.hint = hint; }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = highlightPos = value.length();
        onValueChange();
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange();
        }
        cursorPos = Math.min(cursorPos, value.length());
        highlightPos = Math.min(highlightPos, value.length());
    }

    public String getHighlighted() {
        return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos));
    }

    private void onValueChange() {
        if (responder != null) responder.accept(value);
    }

    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos), end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        if (room <= 0) return;
        StringBuilder filtered = new StringBuilder();
        text.codePoints().filter(c -> c != 167 && c >= 32 && c != 127).forEach(filtered::appendCodePoint);
        String add = filtered.length() > room ? filtered.substring(0, room) : filtered.toString();
        value = value.substring(0, start) + add + value.substring(end);
        cursorPos = highlightPos = start + add.length();
        onValueChange();
    }

    private void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int other = Math.max(0, Math.min(value.length(), cursorPos + count));
        int start = Math.min(other, cursorPos), end = Math.max(other, cursorPos);
        if (start == end) return;
        value = value.substring(0, start) + value.substring(end);
        cursorPos = highlightPos = start;
        onValueChange();
    }

    private void moveCursor(int to, boolean select) {
        cursorPos = Math.max(0, Math.min(value.length(), to));
        if (!select) highlightPos = cursorPos;
    }

    private boolean canConsumeInput() { return visible && isFocused() && active; }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) return false;
        var clipboard = Minecraft.getInstance().keyboardHandler;
        if (event.isSelectAll()) {
            cursorPos = value.length();
            highlightPos = 0;
            return true;
        }
        if (event.isCopy()) {
            clipboard.setClipboard(getHighlighted());
            return true;
        }
        if (event.isPaste()) {
            insertText(clipboard.getClipboard());
            return true;
        }
        if (event.isCut()) {
            clipboard.setClipboard(getHighlighted());
            insertText("");
            return true;
        }
        boolean shift = event.hasShiftDown();
        // Backspace, Delete, Left and Right act on one character here even with Control held,
        // while the game deletes and moves by whole words then.
        switch (event.key()) {
            case 42 -> deleteChars(-1); // backspace
            case 76 -> deleteChars(1); // delete
            case 79 -> moveCursor(cursorPos + 1, shift); // right
            case 80 -> moveCursor(cursorPos - 1, shift); // left
            case 74 -> moveCursor(0, shift); // home
            case 77 -> moveCursor(value.length(), shift); // end
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput() || !event.isAllowedChatCharacter()) return false;
        insertText(event.codepointAsString());
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The offset counts from the first character, matching how the text is drawn below; the
        // game also adds its scroll position for long text.
        int offset = (int) Math.floor(event.x()) - getX() - 4;
        moveCursor(font.plainSubstrByWidth(value, Math.max(0, offset)).length(), false);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Only the text is drawn, unclipped and from its first character: there is no frame,
        // cursor or selection here, whereas the game draws its border sprite, a blinking cursor
        // and the highlighted range, and scrolls long text to keep the cursor in view.
        int textY = getY() + (getHeight() - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.text(font, hint, getX() + 4, textY, 0xFF707070);
        } else {
            graphics.text(font, value, getX() + 4, textY, 0xFFE0E0E0);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.translatable("narration.edit_box", value));
    }
}
