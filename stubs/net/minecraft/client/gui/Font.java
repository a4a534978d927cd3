// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Fixed metrics close to the default font: most glyphs 6 px, a few narrow ones; § codes take no room. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return measure(text); }

    /**
     * Only the plain string is measured, so bold set through a Style rather than a § code adds no
     * width here, unlike the game's Font, which widens bold glyphs whichever way they are styled.
     */
    public int width(FormattedText text) { return text == null ? 0 : measure(text.getString()); }

    private int measure(String text) {
        if (text == null) return 0;
        int w = 0;
        boolean bold = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(++i));
                if (code == 'l') bold = true; else if (code == 'r' || "0123456789abcdef".indexOf(code) >= 0) bold = false;
                continue;
            }
            w += glyph(c) + (bold ? 1 : 0);
        }
        return w;
    }

    /**
     * Widths come from this fixed table instead of the glyphs loaded from resources, so a resource
     * pack's font does not change them.
     */
    private static int glyph(char c) {
        return switch (c) {
            case ' ', 'I', 't', '[', ']', '(', ')', '{', '}' -> 4;
            case 'i', '!', '.', ',', ':', ';', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case 'f', 'k', '<', '>', '"', '*' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
    }

    /** Longest prefix of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        for (int end = text.length(); end > 0; end--) {
            if (measure(text.substring(0, end)) <= maxWidth) return text.substring(0, end);
        }
        return "";
    }

    /** Word-wraps the text to the width, each character keeping its style; a word longer than a line is cut. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        StringBuilder plain = new StringBuilder();
        List<Style> styles = new ArrayList<>();
        text.visit((style, s) -> {
            plain.append(s);
            s.chars().forEach(c -> styles.add(style));
            return Optional.empty();
        }, Style.EMPTY);
        List<FormattedCharSequence> out = new ArrayList<>();
        int at = 0;
        for (String line : wrap(plain.toString(), Math.max(1, maxWidth))) {
            List<FormattedCharSequence> chars = new ArrayList<>();
            for (char c : line.toCharArray()) { // a line's characters come in the text's order, less the breaks
                while (plain.charAt(at) != c) at++;
                chars.add(FormattedCharSequence.codepoint(c, styles.get(at++)));
            }
            out.add(FormattedCharSequence.composite(chars));
        }
        return out;
    }

    private List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (measure(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) lines.add(line.toString());
                line.setLength(0);
                String rest = word;
                while (measure(rest) > maxWidth) {
                    String head = plainSubstrByWidth(rest, maxWidth);
                    if (head.isEmpty()) head = rest.substring(0, 1);
                    lines.add(head);
                    rest = rest.substring(head.length());
                }
                line.append(rest);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
