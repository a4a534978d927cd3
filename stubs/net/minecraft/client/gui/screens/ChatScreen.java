// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class ChatScreen extends Screen {
    private final String initial;
    protected EditBox input;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox"));
        input.setMaxLength(256);
        input.setValue(initial);
        addRenderableWidget(input);
        setFocused(input);
    }

    public void insertText(String text, boolean override) {
        if (override) input.setValue(text); else input.insertText(text);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 40 || event.key() == 88) { // Return, keypad Enter
            handleChatInput(input.getValue(), true);
            minecraft.gui.setScreen(null);
            return true;
        }
        return super.keyPressed(event);
    }

    /** A left click on a chat line runs the click event of the text under it (Shift: its insertion). */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 1 && handleComponentClicked(minecraft.gui.hud.getChat().getClickedComponentStyleAt(event.x(), event.y()), event.hasShiftDown())) return true;
        return super.mouseClicked(event, doubleClick);
    }

    public void handleChatInput(String message, boolean addToRecentChat) {
        message = message.trim();
        if (message.isEmpty() || minecraft.getConnection() == null) return;
        if (addToRecentChat) minecraft.gui.hud.getChat().addRecentChat(message);
        if (message.startsWith("/")) minecraft.getConnection().sendCommand(message.substring(1));
        else minecraft.getConnection().sendChat(message);
    }

    /** A click on a chat component: runs its click event (insertion clicks are not handled here). */
    public boolean handleComponentClicked(Style style, boolean insert) {
        if (style == null || insert) return false;
        ClickEvent event = style.getClickEvent();
        if (event == null) return false;
        defaultHandleGameClickEvent(event, minecraft, this);
        return true;
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
