// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }
    public String getFallback() { return fallback; }
    public Object[] getArgs() { return args; }

    /** The translated pattern split into literal parts and arguments. */
    private List<FormattedText> decompose() {
        String pattern = fallback != null ? Language.getInstance().getOrDefault(key, fallback) : Language.getInstance().getOrDefault(key);
        List<FormattedText> parts = new ArrayList<>();
        Matcher m = FORMAT.matcher(pattern);
        int last = 0, next = 0;
        while (m.find()) {
            if (m.start() > last) parts.add(FormattedText.of(pattern.substring(last, m.start())));
            // Here any letter marks an argument slot, and an index outside args drops that slot.
            // The game accepts only %s and %%, and on any other letter or a bad index it shows the
            // whole pattern as plain text.
            if (m.group(2).equals("%")) {
                parts.add(FormattedText.of("%"));
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index >= 0 && index < args.length) {
                    Object a = args[index];
                    parts.add(a instanceof Component c ? c : FormattedText.of(String.valueOf(a)));
                }
            }
            last = m.end();
        }
        if (last < pattern.length()) parts.add(FormattedText.of(pattern.substring(last)));
        return parts;
    }

    @Override public <T> Optional<T> visit(FormattedText.ContentConsumer<T> output) {
        for (FormattedText part : decompose()) {
            Optional<T> r = part.visit(output);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> output, Style style) {
        for (FormattedText part : decompose()) {
            Optional<T> r = part.visit(output, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && java.util.Objects.equals(t.fallback, fallback) && Arrays.equals(t.args, args);
    }

    @Override public int hashCode() { return key.hashCode() * 31 + Arrays.hashCode(args); }
}
