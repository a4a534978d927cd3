package fr.lanrario.pala.client.spc.gui;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.feature.Setting;

/**
 * Global style/theme state shared by every 2D screen. Centralises the dark/light
 * theme flag and the "snap to other mods" flag so the screens stay visually
 * consistent.
 */
public final class Style {

    /** Client name displayed everywhere (SPC = LanraRio Client). */
    public static final String CLIENT_NAME = "LanraRio Client";

    /**
     * This is static state shared by every screen and is not persisted by this class.
     */
    private static boolean darkMode = false;
    private static boolean snapping = true;

    private Style() {
    }

    /**
     * Theme colour with an explicit alpha: black in dark mode, white in light mode.
     */
    public static int getColor(int alpha) {
        // Alpha is clamped before shifting into the top byte. For example, 300 gives 0xFF000000
        // rather than an overflowed byte, and -5 gives alpha 0.
        int a = Math.max(0, Math.min(255, alpha)) << 24;
        return darkMode ? (a | 0x00000000) : (a | 0x00FFFFFF);
    }

    /**
     * The opposite colour: white in dark mode, black in light mode. Use it to draw
     * text and icons on top of a {@link #getColor(int)} background, so it stays
     * legible in both themes.
     */
    public static int getReverseColor(int alpha) {
        int a = Math.max(0, Math.min(255, alpha)) << 24;
        return darkMode ? (a | 0x00FFFFFF) : (a | 0x00000000);
    }

    /**
     * The user-selected colour setting ("Couleur"), used as the accent for the logo
     * and text. Falls back to white when the setting is unavailable.
     */
    public static int accent() {
        // The setting is looked up by name on every call, so renaming it silently switches to the
        // white fallback.
        Setting s = LanraRioClient.options().getOption("Couleur");
        return s == null ? 0xFF_FFFFFF : s.getRGB();
    }

    /**
     * The {@code border} mode for rounded corners: {@code index} when the
     * "Coins arrondis" (rounded borders) setting is on or missing, -1 (sharp corners)
     * otherwise. Ready to pass to {@link Render2D#roundedRect}.
     */
    public static int rounded(int index) {
        Setting s = LanraRioClient.options().getOption("Coins arrondis");
        // A missing setting counts as on, keeping corners rounded.
        return (s == null || s.isCheckToggled()) ? index : -1;
    }

    public static boolean isDarkMode() {
        return darkMode;
    }

    public static void setDarkMode(boolean darkMode) {
        Style.darkMode = darkMode;
    }

    public static boolean isSnapping() {
        return snapping;
    }

    public static void setSnapping(boolean snapping) {
        Style.snapping = snapping;
    }
}
