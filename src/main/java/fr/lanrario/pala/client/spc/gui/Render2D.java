package fr.lanrario.pala.client.spc.gui;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Lightweight 2D drawing helpers. Every primitive gracefully handles degenerate
 * sizes, so callers never crash on edge cases such as a bar animating down to
 * zero width.
 *
 * <p>Scaled or fractionally positioned text is drawn through the matrix stack.
 */
public final class Render2D {

    public static final float SMALL = 0.75F;
    public static final float NORMAL = 1.0F;
    public static final float LARGE = 1.5F;
    public static final float TITLE = 2.0F;

    private static final Map<String, Identifier> TEXTURES = new HashMap<>();

    private Render2D() {
    }

    public static Font font() {
        return Minecraft.getInstance().font;
    }

    /** Forces full opacity: a colour with no alpha component is fully transparent in MC. */
    public static int opaque(int color) {
        // Only a zero alpha byte is replaced, so 0x123456 becomes 0xFF123456 while a colour such
        // as 0x40FFFFFF keeps its partial alpha.
        return (color >>> 24) == 0 ? color | 0xFF_000000 : color;
    }

    /** Plain filled rectangle. */
    public static void rect(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        if (w <= 0 || h <= 0) return;
        g.fill(x, y, x + w, y + h, color);
    }

    /**
     * Rectangle with individually toggleable rounded top/bottom corners.
     *
     * @param radius     corner radius in pixels
     * @param borderMode 0 = all corners, 1 = corners above (top), 2 = corners below
     *                   (bottom), -1 = rectangle
     */
    public static void roundedRect(GuiGraphicsExtractor g, int x, int y, int w, int h, int radius, int color, int borderMode) {
        // The radius is capped at half the shorter side so the top and bottom corners never
        // overlap. For example, a 100×20 box with radius 30 gets r = 10.
        int r = Math.min(radius, Math.min(w, h) / 2);
        // An r of zero or less also covers zero and negative sizes, and rect then draws nothing
        // for those.
        if (borderMode == -1 || r <= 0) {
            rect(g, x, y, w, h, color);
            return;
        }

        boolean top = borderMode == 0 || borderMode == 1;
        boolean bottom = borderMode == 0 || borderMode == 2;
        int topRows = top ? r : 0;
        int bottomRows = bottom ? r : 0;

        for (int i = 0; i < topRows; i++) {
            int inset = cornerInset(r, i);
            rect(g, x + inset, y + i, w - inset * 2, 1, color);
        }
        // The middle band fills the rows not used by rounded edges. Because r ≤ h / 2, its height
        // never goes negative.
        rect(g, x, y + topRows, w, h - topRows - bottomRows, color);
        for (int i = 0; i < bottomRows; i++) {
            int inset = cornerInset(r, i);
            // Bottom rows count upward from the last row, so bottom row i mirrors top row i.
            rect(g, x + inset, y + h - 1 - i, w - inset * 2, 1, color);
        }
    }

    /**
     * This gives the horizontal inset of one corner row, sampling the circle at the row's vertical
     * centre. For r = 2, row 0 has dy = 1.5, so 2 − √1.75 ≈ 0.68 rounds to 1; row 1 has dy = 0.5,
     * so 2 − √3.75 ≈ 0.06 rounds to 0.
     */
    private static int cornerInset(int r, int row) {
        double dy = (r - row) - 0.5D;
        return (int) Math.round(r - Math.sqrt(Math.max(0D, r * r - dy * dy)));
    }

    /** Hollow rectangle with a border of the given thickness. */
    public static void outline(GuiGraphicsExtractor g, int x, int y, int w, int h, int thickness, int color) {
        // The corner squares are covered by two strips each. A thickness of zero or less draws
        // nothing, because rect skips it.
        rect(g, x, y, w, thickness, color);
        rect(g, x + w - thickness, y, thickness, h, color);
        rect(g, x, y + h - thickness, w, thickness, color);
        rect(g, x, y, thickness, h, color);
    }

    /** Vertical gradient (top -> bottom). */
    public static void gradient(GuiGraphicsExtractor g, int x, int y, int w, int h, int topColor, int bottomColor) {
        if (w <= 0 || h <= 0) return;
        g.fillGradient(x, y, x + w, y + h, topColor, bottomColor);
    }

    /**
     * Draws a texture stored under {@code assets/pala/textures/gui/spc/<name>},
     * tinted by {@code color} (forced opaque) unless it is 0.
     */
    public static void picture(GuiGraphicsExtractor g, int x, int y, int w, int h, int color, String name) {
        if (w <= 0 || h <= 0) return;
        // Identifiers are cached by name and built once per distinct name. The map is never
        // cleared.
        Identifier texture = TEXTURES.computeIfAbsent(name,
                file -> Identifier.fromNamespaceAndPath("pala", "textures/gui/spc/" + file));
        int tint = (color == 0) ? -1 : opaque(color); // white = draw the PNG untouched
        // The whole 64×64 source region is stretched into w×h, whatever the requested size.
        g.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F, w, h, 64, 64, 64, 64, tint);
    }

    /** Draws text at a (possibly fractional) position with an optional uniform scale. */
    public static void text(GuiGraphicsExtractor g, String text, float x, float y, int color, float scale) {
        text(g, text, x, y, color, scale, false);
    }

    /**
     * Draws text at a (possibly fractional) position with an optional uniform scale,
     * with an optional drop shadow.
     */
    public static void text(GuiGraphicsExtractor g, String text, float x, float y, int color, float scale, boolean shadow) {
        if (text == null || text.isEmpty()) return;

        // Whole-pixel text at scale 1 skips the matrix stack. A fraction such as x = 10.5, or any
        // other scale, goes through the pose instead.
        if (scale != NORMAL || x != (int) x || y != (int) y) {
            g.pose().pushMatrix();
            try {
                g.pose().translate(x, y);
                // The translation is applied before the scale, so the position itself is not
                // scaled.
                g.pose().scale(scale, scale);
                // The text is drawn at the origin because the translation already carries the
                // position.
                g.text(font(), text, 0, 0, opaque(color), shadow);
            } finally {
                // Popping in finally keeps the stack balanced even if drawing throws.
                g.pose().popMatrix();
            }
        } else {
            g.text(font(), text, (int) x, (int) y, opaque(color), shadow);
        }
    }

    /** Width of a string once scaled. */
    public static int width(String text, float scale) {
        // The scaled width is rounded. For example, 30 px at 0.75 gives 22.5, which becomes 23.
        return text == null ? 0 : Math.round(font().width(text) * scale);
    }

    /** Draws text horizontally centred on {@code centerX}. */
    public static void centered(GuiGraphicsExtractor g, String text, float centerX, float y, int color, float scale) {
        // Centring uses the rounded width, so the result can be off by up to half a pixel.
        text(g, text, centerX - (width(text, scale) / 2F), y, color, scale);
    }

    /** Starts scissor-clipping to the given rectangle (ends with {@link #endScissor}). */
    public static void scissor(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // Negative sizes collapse to an empty clip. Each call must be paired with endScissor.
        g.enableScissor(x, y, x + Math.max(0, w), y + Math.max(0, h));
    }

    public static void endScissor(GuiGraphicsExtractor g) {
        g.disableScissor();
    }
}
