// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.multiplayer.chat;

import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.util.FormattedCharSequence;

public record GuiMessage(int addedTime, Component content, MessageSignature signature, GuiMessageTag tag) {
    /** The message wrapped to the chat width. */
    public List<FormattedCharSequence> splitLines(Font font, int width) {
        return font.split(content, width);
    }

    /** One visual line of a message. */
    public record Line(GuiMessage parent, FormattedCharSequence content, boolean endOfEntry) {
    }
}
