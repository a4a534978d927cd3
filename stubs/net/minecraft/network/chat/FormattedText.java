// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /**
     * Here EMPTY hands "" to the consumer, while the game's EMPTY never calls the consumer at all.
     */
    FormattedText EMPTY = of("");

    <T> Optional<T> visit(ContentConsumer<T> output);

    <T> Optional<T> visit(StyledContentConsumer<T> output, Style style);

    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit(s -> { sb.append(s); return Optional.empty(); });
        return sb.toString();
    }

    static FormattedText of(String text) {
        return new FormattedText() {
            @Override public <T> Optional<T> visit(ContentConsumer<T> output) { return output.accept(text); }
            @Override public <T> Optional<T> visit(StyledContentConsumer<T> output, Style style) { return output.accept(style, text); }
        };
    }

    interface ContentConsumer<T> {
        Optional<T> accept(String text);
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
