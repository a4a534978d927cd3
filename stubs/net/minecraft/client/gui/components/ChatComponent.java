// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Chat history (newest first), its wrapped lines, and the recently sent lines; the game keeps 100 of each. */
public class ChatComponent {
    private static final int WIDTH = 320;
    private final Minecraft minecraft;
    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final List<GuiMessage.Line> trimmedMessages = new ArrayList<>();
    private final ArrayDeque<String> recentChat = new ArrayDeque<>();

    public ChatComponent(Minecraft minecraft) { this.minecraft = minecraft; }

    public void addMessage(Component message) { addMessage(message, null, null); }

    public void addMessage(Component message, MessageSignature signature, GuiMessageTag tag) {
        GuiMessage entry = new GuiMessage(minecraft.gui.getGuiTicks(), message, signature, tag);
        addMessageToDisplayQueue(entry);
        addMessageToQueue(entry);
    }

    public void addClientSystemMessage(Component message) { addMessage(message); }

    private void addMessageToDisplayQueue(GuiMessage message) {
        List<FormattedCharSequence> lines = message.splitLines(minecraft.font, WIDTH);
        for (int i = 0; i < lines.size(); i++) {
            trimmedMessages.add(0, new GuiMessage.Line(message, lines.get(i), i == lines.size() - 1));
        }
        while (trimmedMessages.size() > 100) trimmedMessages.remove(trimmedMessages.size() - 1);
    }

    private void addMessageToQueue(GuiMessage message) {
        allMessages.add(0, message);
        while (allMessages.size() > 100) allMessages.remove(allMessages.size() - 1);
    }

    public void addRecentChat(String message) {
        if (!message.equals(recentChat.peekLast())) {
            if (recentChat.size() >= 100) recentChat.removeFirst();
            recentChat.addLast(message);
        }
    }

    /** Messages kept, newest first. */
    public List<GuiMessage> getMessages() { return new ArrayList<>(allMessages); }

    /** Re-wraps every kept message (after a width or font change). */
    public void rescaleChat() {
        trimmedMessages.clear();
        for (int i = allMessages.size() - 1; i >= 0; i--) addMessageToDisplayQueue(allMessages.get(i));
    }

    /** The style of the character drawn at this position of the open chat (its lines as drawn below), or null. */
    public Style getClickedComponentStyleAt(double x, double y) {
        int index = Math.floorDiv(minecraft.getWindow().getGuiScaledHeight() - 40 - (int) y, 9);
        if (index < 0 || index >= Math.min(20, trimmedMessages.size())) return null;
        StringBuilder drawn = new StringBuilder();
        Style[] at = new Style[1];
        trimmedMessages.get(index).content().accept((i, style, codepoint) -> {
            drawn.appendCodePoint(codepoint);
            if (4 + minecraft.font.width(drawn.toString()) <= x) return true;
            at[0] = style;
            return false;
        });
        return at[0];
    }

    /** Lines younger than 10 s are shown (all of the last 20 while the chat screen is open). */
    public void extractRenderState(GuiGraphicsExtractor graphics, int guiTicks, boolean focused) {
        int shown = 0;
        for (GuiMessage.Line line : trimmedMessages) {
            if (shown >= (focused ? 20 : 10)) break;
            if (!focused && guiTicks - line.parent().addedTime() >= 200) continue;
            graphics.text(minecraft.font, line.content(), 4, graphics.guiHeight() - 48 - shown * 9, 0xFFFFFFFF);
            shown++;
        }
    }
}
