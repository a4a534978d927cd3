// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.chat.contents;

import java.util.Optional;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public interface PlainTextContents extends ComponentContents {
    PlainTextContents EMPTY = new LiteralContents("");

    String text();

    static PlainTextContents create(String text) { return text.isEmpty() ? EMPTY : new LiteralContents(text); }

    @Override default <T> Optional<T> visit(FormattedText.ContentConsumer<T> output) { return output.accept(text()); }

    @Override default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> output, Style style) { return output.accept(style, text()); }

    record LiteralContents(String text) implements PlainTextContents {}
}
