// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) { this.value = value & 0xFFFFFF; }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb); }

    public static TextColor fromLegacyFormat(ChatFormatting f) { return f.getColor() == null ? null : new TextColor(f.getColor()); }

    public int getValue() { return value; }

    /**
     * This always gives hex, while the game serializes colours made from a legacy format by their
     * name.
     */
    public String serialize() { return String.format("#%06X", value); }

    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return serialize(); }
}
