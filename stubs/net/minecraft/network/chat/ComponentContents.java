// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.chat;

import java.util.Optional;

public interface ComponentContents {
    <T> Optional<T> visit(FormattedText.ContentConsumer<T> output);

    <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> output, Style style);
}
