// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui.screens;

import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class ChatScreen extends Screen {
    private final String initial;
    protected EditBox input;
    private List<String> suggestions = List.of();
    private int suggestionsX;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox"));
        input.setMaxLength(256);
        input.setValue(initial);
        input.setResponder(text -> suggestions = List.of());
        addRenderableWidget(input);
        setFocused(input);
    }

    public void insertText(String text, boolean override) {
        if (override) input.setValue(text); else input.insertText(text);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 43) { // Tab
            showSuggestions();
            return true;
        }
        if (event.key() == 40 || event.key() == 88) { // Return, keypad Enter
            handleChatInput(input.getValue(), true);
            minecraft.gui.setScreen(null);
            return true;
        }
        return super.keyPressed(event);
    }

    /** Tab: a command gets the server's suggestions for it, other text the client's names for its last word; the first
     *  one takes the place of the word being typed, and the list is drawn above the field until the text changes. */
    private void showSuggestions() {
        String text = input.getValue();
        Suggestions[] found = {null};
        if (text.startsWith("/")) minecraft.getConnection().toServer(c -> found[0] = c.handleCustomCommandSuggestions(text.substring(1)));
        else found[0] = SharedSuggestionProvider.suggest(minecraft.getConnection().getSuggestionsProvider().getCustomTabSuggestions(),
                new SuggestionsBuilder(text, text.lastIndexOf(' ') + 1)).join();
        if (found[0] == null || found[0].isEmpty()) return;
        int start = found[0].getRange().start() + (text.startsWith("/") ? 1 : 0);
        input.setValue(text.substring(0, start) + found[0].getList().get(0).getText());
        suggestions = found[0].getList().stream().map(Suggestion::getText).toList();
        suggestionsX = 4 + font.width(text.substring(0, start));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        for (int i = 0; i < suggestions.size(); i++) graphics.text(font, suggestions.get(i), suggestionsX, height - 14 - 12 * (suggestions.size() - i), 0xFFAAAAAA);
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
