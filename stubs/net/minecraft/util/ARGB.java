// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.util;

public class ARGB {
    public static int alpha(int c) { return c >>> 24; }
    public static int red(int c) { return c >> 16 & 0xFF; }
    public static int green(int c) { return c >> 8 & 0xFF; }
    public static int blue(int c) { return c & 0xFF; }
    public static int color(int a, int r, int g, int b) { return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF; }
    public static int color(int r, int g, int b) { return color(255, r, g, b); }
    public static int color(float alpha, int rgb) { return as8BitChannel(alpha) << 24 | rgb & 0xFFFFFF; }
    public static int white(float alpha) { return color(alpha, 0xFFFFFF); }
    public static int black(float alpha) { return color(alpha, 0); }
    public static int opaque(int c) { return c | 0xFF000000; }
    public static int transparent(int c) { return c & 0xFFFFFF; }
    public static int as8BitChannel(float v) { return (int) Math.floor(Math.max(0, Math.min(1, v)) * 255.0F); }
    public static int multiply(int a, int b) {
        return color(alpha(a) * alpha(b) / 255, red(a) * red(b) / 255, green(a) * green(b) / 255, blue(a) * blue(b) / 255);
    }
}
