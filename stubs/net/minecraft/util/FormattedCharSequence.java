// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, net.minecraft.network.chat.Style style) {
        return sink -> {
            // Position counts code points here; the game passes char indexes, which differ after a
            // surrogate pair.
            int[] cps = text.codePoints().toArray();
            for (int i = 0; i < cps.length; i++) if (!sink.accept(i, style, cps[i])) return false;
            return true;
        };
    }

    static FormattedCharSequence codepoint(int codePoint, net.minecraft.network.chat.Style style) { return sink -> sink.accept(0, style, codePoint); }

    static FormattedCharSequence composite(java.util.List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence p : parts) if (!p.accept(sink)) return false;
            return true;
        };
    }
}
