// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.chat;

import java.io.File;
import java.net.URI;
import java.util.Optional;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {}
    record SuggestCommand(String command) implements ClickEvent {}
    record OpenUrl(URI uri) implements ClickEvent {}
    record OpenFile(String path) implements ClickEvent {
        public OpenFile(File file) { this(file.toString()); }
        public File file() { return new File(path); }
    }
    record CopyToClipboard(String value) implements ClickEvent {}
    record ChangePage(int page) implements ClickEvent {}
    record Custom(Identifier id, Optional<Tag> payload) implements ClickEvent {}
}
