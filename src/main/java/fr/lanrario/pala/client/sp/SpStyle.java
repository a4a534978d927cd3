/*
 * Keeps one global light/dark flag and derives the ARGB colors used by the LanraRio widgets from
 * it.
 */
package fr.lanrario.pala.client.sp;

public final class SpStyle {
    private static boolean darkMode = false;

    private SpStyle() {
    }

    public static boolean isDarkMode() {
        return darkMode;
    }

    public static void setDarkMode(boolean dark) {
        darkMode = dark;
    }

    public static int surface(int alpha) {
        // The alpha goes in the top byte over white in light mode and black in dark mode:
        // surface(150) in light mode gives 0x96FFFFFF.
        return (clamp(alpha) << 24) | (darkMode ? 0x000000 : 0xFFFFFF);
    }

    public static int reverse(int alpha) {
        return (clamp(alpha) << 24) | (darkMode ? 0xFFFFFF : 0x1E2438);
    }

    public static int text() {
        return darkMode ? 0xFFFFFFFF : TEXT_LIGHT_THEME;
    }

    public static int mutedText() {
        return darkMode ? 0xFFB8C2CC : TEXT_MUTED_LIGHT_THEME;
    }

    public static int iconTint() {
        return darkMode ? 0xFFFFFFFF : TEXT_LIGHT_THEME;
    }

    public static int withAlpha(int color, int alpha) {
        // Replaces the alpha byte and keeps the RGB: withAlpha(0xFF1E2438, 90) gives 0x5A1E2438.
        return (clamp(alpha) << 24) | (color & 0x00FFFFFF);
    }

    private static int clamp(int alpha) {
        // Out-of-range alphas are pinned, so 300 becomes 255 and -5 becomes 0, and the shift never
        // spills outside the top byte.
        return Math.max(0, Math.min(255, alpha));
    }

    public static final int TEXT_LIGHT_THEME = 0xFF1E2438;
    public static final int TEXT_MUTED_LIGHT_THEME = 0xFF52606F;
}
